package com.pridalio.android.gamebase.reportpolicy

import com.pridalio.android.gamebase.internalreport.MILLIS_PER_DAY

/**
 * 지수 백오프 로직에 기반한 일별 리포트 정책을 관리하는 규칙
 *
 * @param baseInterval 리포트를 허용할 기준 시간(ms)
 * @param maxStep 리포트 횟수 최대값
 */
class DailyBackoffRuleC(
    baseInterval: Long = MILLIS_PER_DAY,
    maxStep: Int = 3
) : ExponentialBackoffRule(
    false,
    baseInterval,
    maxStep = maxStep
)
