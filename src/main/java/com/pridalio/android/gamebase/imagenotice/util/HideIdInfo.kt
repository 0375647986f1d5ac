package com.pridalio.android.gamebase.imagenotice.util

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 이미지 공지 노출 제어를 위한 정보.
 * 팝업 노출 제어를 위한 특정 아이디와 제어 정보를 포함합니다.
 *
 * @property [id] 이미지 공지사항을 식별하기 위한 아이디 값.
 * @property [hideTimeMs] 이미지 공지사항의 노출을 막는 시간(단위: 밀리세컨드).
 * @property [hideType] 이미지 공지사항의 노출을 막는 타입(사용자 선택 값). 예) HIDE_24_HOURS
 */
internal data class HideIdInfo(
        val id: Long,
        val hideTimeMs: Long = defaultHideTimeMs(),
        val hideType: String = "HIDE_24_HOURS"
) : ValueObject() {
    /**
     * The default hideTimeMs is read at each construction, so two otherwise equal default
     * instances made at different moments are not equal.
     */
    override fun toString(): String = toJsonString()
}
