package com.pridalio.android.gamebase.reportpolicy

import com.pridalio.android.gamebase.internalreport.BACKOFF_MULTIPLIER
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_DAY
import com.pridalio.android.gamebase.internalreport.MILLIS_PER_HOUR
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 리포트 주기를 제어하는 ReportStrategy 클래스.
 * <p>
 * 리포트 간 최소 시간을 설정하고, 최대 리포트 횟수를 제한하여
 * 데이터 리포트 빈도를 관리함.
 */
class ThrottledReportStrategy(
    /* 리포트 간 최소 시간을 설정 (기본값: 60분) */
    val minInterval: Long = MILLIS_PER_HOUR,

    /* 초기 리포트를 보내기 위한 최초의 윈도우 기간 (기본값: 하루) */
    val initWindow: Long = MILLIS_PER_DAY,

    /* 리포트 주기 리셋 시간 */
    val resetInterval: Long = MILLIS_PER_DAY,

    /* 백오프 시간 간격의 지수 팩터 */
    val multiplier: Double = BACKOFF_MULTIPLIER,

    /* 최대 리포트 횟수를 제한(기본값: 5회) */
    val maxStep: Int = 5,

    /* 백오프 시간 간격에 사용할 지수 백오프 정책 */
    private val nextRule: ExponentialBackoffRule = ExponentialBackoffRule(
        baseInterval = resetInterval,
        factor = multiplier,
        maxStep = maxStep
    )
) : ReportStrategy {

    /**
     * 리포트 관리와 정책 결정을 담당함
     * 리포트 간 최소 시간과 초기 윈도우 기간을 고려해 리포트 여부 결정
     * 간격 단계가 있거나 초기 윈도우 기간이 지났으면 {@code nextRule}에 판단을 넘김
     *
     * @param time 현재 시간(밀리초 단위)
     * @param reportedInfo 마지막 리포트 시간, 이슈 발생 여부 등 리포트 정보를 포함하는 객체
     * @param saveHistoryFunc 리포트 기록을 저장하는 함수
     * @param resetHistoryFunc 리포트 기록을 초기화하는 함수
     * @param commandFunc 리포트 조건 충족 시 실행할 함수
     * @param skipFunc 리포트가 조건에 미충족일 때 호출할 함수
     * @param doneFunc 리포트 정책 적용 완료 후 호출할 함수
     */
    override fun execute(
        time: Long, reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        skipFunc: (() -> Unit)?,
        doneFunc: (() -> Unit)?
    ) {
        // Step 0 is the initial phase. Once nextRule saves a positive step, the minInterval and
        // initWindow checks are bypassed until the step returns to 0. resetInterval, multiplier
        // and maxStep only shape the default nextRule.
        if (reportedInfo.intervalStep <= 0) {
            // Calls closer than minInterval are skipped without saving, so the gap keeps counting
            // from the stored lastIssueTime.
            if (time - reportedInfo.lastIssueTime < minInterval) {
                // 리포트가 최소 간격 시간을 충족하지 않을 경우
                skipFunc?.invoke()
                doneFunc?.invoke()
            } else if (time - reportedInfo.initIssueTime < initWindow) {
                // 리포트가 초기 윈도우 기간 내일 경우 (즉시 실행)
                saveHistoryFunc.invoke(reportedInfo.copy(lastIssueTime = time, issueOccurred = true))
                // With defaults, after a report at 0h, an issue at 0.5h is skipped and one at 2h
                // is reported, as long as both fall within initWindow.
                commandFunc.invoke()
                doneFunc?.invoke()
            } else {
                // 다음 백오프 정책 실행
                nextRule.execute(
                    time, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc,
                    skipFunc, doneFunc
                )
            }
        } else {
            // 다음 백오프 정책 실행
            nextRule.execute(
                time, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, skipFunc, doneFunc
            )
        }
    }
}
