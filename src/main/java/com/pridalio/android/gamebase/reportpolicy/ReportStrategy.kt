package com.pridalio.android.gamebase.reportpolicy

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

interface ReportStrategy {

    /**
     * 리포트 정책 규칙을 검증하고 조건을 만족하면 커맨드를 실행한다.(로컬 리포트 기록 처리, 외부 커맨드 수행 등)
     *
     * @param time 검증 기준 시간
     * @param reportedInfo 검증에 사용할 리포트 기록 정보
     * @param saveHistoryFunc 리포트 기록 저장 함수
     * @param resetHistoryFunc 리포트 기록 초기화 함수
     * @param commandFunc 조건 만족 시 실행할 함수
     * @param skipFunc 조건 불만족 시 실행할 함수
     * @param doneFunc 완료 시 실행할 함수
     */
    fun execute(
        time: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        skipFunc: (() -> Unit)? = null,
        doneFunc: (() -> Unit)? = null
    )

    /**
     * 리포트 정책 확인에 사용할 리포트 기록이 존재하지 않을 경우 리포트 정책 적용 가능 여부 확인
     *
     * @return 리포트 정책 적용 가능 여부
     */
    fun canExecute(): Boolean {
        // Returning true lets tryExecute report the first occurrence at once when no history
        // exists. Returning false sends that occurrence through execute instead.
        return true
    }

    /**
     * 리포트 정책 적용을 검증하고 조건을 만족하면 커맨드를 실행한다.
     *
     * @param time 검증 기준 시간
     * @param container 리포트 기록 정보
     * @param saveHistoryFunc 리포트 기록 저장 함수
     * @param resetHistoryFunc 리포트 기록 초기화 함수
     * @param commandFunc 조건 만족 시 실행할 함수
     * @param skipFunc 조건 불만족 시 실행할 함수
     * @param doneFunc 완료 시 실행할 함수
     */
    fun tryExecute(
        time: Long,
        container: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        skipFunc: (() -> Unit)? = null,
        doneFunc: (() -> Unit)? = null
    ) {
        val reportedInfo = ReportedInfoContainer(time, time)
        // A missing record is created only here. When canExecute is false, execute receives it as
        // a fresh record stamped with time instead of reporting it directly.
        if (container != null || !canExecute()) {
            this.execute(
                time,
                container ?: reportedInfo,
                saveHistoryFunc,
                resetHistoryFunc,
                commandFunc,
                skipFunc,
                doneFunc
            )
        } else {
            // 리포트 기록이 없고 정책 적용이 가능하면 새 기록을 저장하고 바로 커맨드를 실행
            saveHistoryFunc(reportedInfo)
            // History is saved before the command, so the record exists even if commandFunc
            // throws. skipFunc is never called on this path.
            commandFunc()
            doneFunc?.invoke()
        }
    }
}
