package com.pridalio.android.gamebase.imagenotice.repository

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 이미지 공지사항의 다음 팝업 시간 정보 Map 데이터.
 *
 * @property [nextTimeIdMap] 키별 (이미지 공지사항 아이디 → 다음 노출 시간) Map
 */
internal data class NextPopupTimeInfoMap(
        val nextTimeIdMap: Map<String, Map<Long, Long>>
) : ValueObject() {
    /**
     * toString delegates to toJsonString, so logging shows that form rather than the data-class
     * default.
     */
    override fun toString(): String = toJsonString()
}
