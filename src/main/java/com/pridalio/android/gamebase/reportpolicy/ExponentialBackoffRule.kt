package com.pridalio.android.gamebase.reportpolicy

import com.pridalio.android.gamebase.internalreport.BACKOFF_MULTIPLIER
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_DAY
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import kotlin.math.pow

/**
 * 지수 백오프 로직에 기반한 리포트 정책을 관리하는 규칙
 *
 * @param repeatFlag 추가 간격 정책 사용여부
 * @param baseInterval 리포트를 허용할 기준 시간(ms)
 * @param factor 기준 간격에 곱할 지수
 * @param maxStep 리포트 횟수 최대값
 */
open class ExponentialBackoffRule(
    private val repeatFlag: Boolean = true,
    val baseInterval: Long = MILLIS_PER_DAY,
    val factor: Double = BACKOFF_MULTIPLIER,
    val maxStep: Int = 3
) : ReportStrategy {

    /**
     * 반복해서 리포트를 허용하지 않도록 설정하는 정책
     *
     * @param time 리포트 정책을 판단하는 데 사용할 시간
     * @param reportedInfo 리포트 정책을 판단하는 데 사용할 리포트 기록 데이터
     * @param saveHistoryFunc 리포트 기록을 저장하는 함수([ReportedInfoContainer] 파라미터)
     * @param resetHistoryFunc 리포트 기록 초기화를 위한 함수
     * @param commandFunc 이벤트 로깅을 수행할 함수
     * @param skipFunc 리포트하지 않을 때 호출할 작업에 대한 함수
     * @param doneFunc 리포트 정책 적용을 완료할 때 호출할 작업에 대한 함수
     */
    override fun execute(
        time: Long, reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        skipFunc: (() -> Unit)?,
        doneFunc: (() -> Unit)?
    ) {
        // The interval is truncated to whole milliseconds after the multiplication. With a one-day
        // base, factor 2 at step 2 gives 4 days and factor 1.5 at step 1 gives 1.5 days.
        val interval = (baseInterval * factor.pow(reportedInfo.intervalStep)).toLong()
        val startTime = reportedInfo.initIssueTime
        // Nothing is reported inside the current window. The issue is only marked so the next
        // window can back off.
        if (time < startTime + interval) {
            saveHistoryFunc.invoke(
                reportedInfo.copy(issueOccurred = true)
            )
            skipFunc?.invoke()
            doneFunc?.invoke()
        } else {
            // The step stops growing at maxStep, which caps the interval.
            val intervalIndex =
                if (reportedInfo.intervalStep < maxStep) reportedInfo.intervalStep + 1 else reportedInfo.intervalStep

            val additionalInterval = (baseInterval * factor.pow(intervalIndex)).toLong()
            // At step 0 with defaults, the window ends at start plus 1 day and endTime falls at
            // start plus 3 days.
            val endTime = startTime + interval + additionalInterval
            // An issue marked earlier and arriving before endTime advances the step and reports
            // only if repeatFlag is true. Otherwise the step returns to 0 and the call always
            // reports.
            val (updateIntervalStep, updateRepeatFlag) = if (time < endTime && reportedInfo.issueOccurred) {
                intervalIndex to repeatFlag
            } else {
                0 to true
            }

            // The old record is replaced by one anchored at time, so the next window is measured
            // from this call.
            saveHistoryFunc.invoke(
                ReportedInfoContainer(time, intervalStep = updateIntervalStep)
            )
            if (updateRepeatFlag) {
                commandFunc.invoke()
            } else {
                skipFunc?.invoke()
            }
            doneFunc?.invoke()
        }
    }
}
