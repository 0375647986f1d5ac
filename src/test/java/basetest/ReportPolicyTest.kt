/*
 * Checks the report rules. ignoreDuplicatedCommand runs a command only when its strategy allows,
 * keeping one record per name in preferences. Each ReportStrategy's tryExecute decides from a time
 * and the saved record whether to report and what record to keep.
 */
package basetest

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_DAY
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_HOUR
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import com.pridalio.android.gamebase.internalreport.removeDuplicationRecord
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reportpolicy.CountLimitedReportStrategy
import com.pridalio.android.gamebase.reportpolicy.DailyBackoffRuleB
import com.pridalio.android.gamebase.reportpolicy.ExponentialBackoffRule
import com.pridalio.android.gamebase.reportpolicy.ReportStrategy
import com.pridalio.android.gamebase.reportpolicy.ThrottledReportStrategy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportPolicyTest {
    @Before
    fun setUp() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun duplicatedReportsAreDroppedUntilTheRecordIsRemoved() {
        var sent = 0
        // Three back-to-back calls under the throttled strategy run the command once, and the
        // record is kept under the prefixed name.
        repeat(3) { ignoreDuplicatedCommand("stability", ThrottledReportStrategy()) { sent++ } }
        assertEquals(1, sent)
        assertEquals(true, PreferencesUtil.contains("gamebase.internal.report.duplication.checker.stability"))
        // Once the record is removed, the next call runs at once.
        removeDuplicationRecord("stability")
        ignoreDuplicatedCommand("stability", ThrottledReportStrategy()) { sent++ }
        assertEquals(2, sent)

        var counted = 0
        repeat(6) { ignoreDuplicatedCommand("count", CountLimitedReportStrategy(3)) { counted++ } }
        assertEquals(2, counted)
    }

    /** Runs [rule] at [time] on [record]; returns whether it reported and the record it left. */
    private fun run(rule: ReportStrategy, time: Long, record: ReportedInfoContainer?): Pair<Boolean, ReportedInfoContainer?> {
        var reported = false
        // saved starts as the given record, so it comes back unchanged when the rule neither saves
        // nor removes.
        var saved: ReportedInfoContainer? = record
        rule.tryExecute(time, record, { saved = it }, { saved = null }, { reported = true })
        return reported to saved
    }

    @Test
    fun throttledAndBackoffWindows() {
        val day = MILLIS_PER_DAY
        val throttled = ThrottledReportStrategy()
        val (first, record) = run(throttled, 0, null)
        assertEquals(true, first)
        // Half an hour after the first report nothing is sent. Two hours after it, the rule
        // reports again and moves lastIssueTime to the new time.
        assertEquals(false, run(throttled, MILLIS_PER_HOUR / 2, record).first)
        val (again, later) = run(throttled, 2 * MILLIS_PER_HOUR, record)
        assertEquals(true, again)
        assertEquals(2 * MILLIS_PER_HOUR, later!!.lastIssueTime)

        val backoff = ExponentialBackoffRule()
        val start = ReportedInfoContainer(0)
        // Within the first day from ReportedInfoContainer(0), the backoff rule does not report but
        // marks that an issue occurred.
        val (inWindow, marked) = run(backoff, day / 2, start)
        assertEquals(false, inWindow)
        assertEquals(true, marked!!.issueOccurred)
        // At a day and a half the marked record reports and steps the interval to 1.
        // DailyBackoffRuleB stays silent on the same record and time.
        val (afterWindow, stepped) = run(backoff, day + day / 2, marked)
        assertEquals(true, afterWindow)
        assertEquals(1, stepped!!.intervalStep)
        assertEquals(false, run(DailyBackoffRuleB(), day + day / 2, marked).first)
        // At four days the same step-0 record reports and resets the step to 0 instead of
        // stepping.
        val (late, reset) = run(backoff, 4 * day, marked)
        assertEquals(true, late)
        assertEquals(0, reset!!.intervalStep)
    }
}
