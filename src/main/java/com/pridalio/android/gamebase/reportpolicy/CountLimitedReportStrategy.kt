package com.pridalio.android.gamebase.reportpolicy

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 이슈가 지정한 횟수만큼 누적될 때마다 보고하는 전략
 *
 * @param limit 보고에 필요한 누적 횟수
 */
class CountLimitedReportStrategy(
    private val limit: Int = 5
) : ReportStrategy {

    /**
     * 누적 횟수가 지정 횟수에 도달할 때 보고하고 기록을 초기화하는 정책
     *
     * @param time 리포트 정책을 판단하는 데 사용할 시간
     * @param reportedInfo 리포트 정책을 판단하는 데 사용할 리포트 기록 데이터
     * @param saveHistoryFunc 리포트 기록을 저장하는 함수([ReportedInfoContainer] 파라미터)
     * @param resetHistoryFunc 리포트 기록 초기화를 위한 함수
     * @param commandFunc 리포트할 때 실행할 작업에 대한 함수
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
        // intervalStep serves as the occurrence counter. With limit 5, a saved count of 4 becomes
        // 5 and reports, while lower counts are only saved.
        val updateIntervalStep = reportedInfo.intervalStep + 1
        if (updateIntervalStep < limit) {
            saveHistoryFunc.invoke(
                reportedInfo.copy(time, time, intervalStep = updateIntervalStep)
            )
            doneFunc?.invoke()
        } else {
            // The reset comes before the command, so counting restarts even if commandFunc throws.
            // A limit of 1 or less reports on every call.
            resetHistoryFunc.invoke()
            commandFunc.invoke()
            doneFunc?.invoke()
        }
    }

    /**
     * Without history, the first occurrence is counted through execute rather than reported at
     * once.
     */
    override fun canExecute(): Boolean = false
}
