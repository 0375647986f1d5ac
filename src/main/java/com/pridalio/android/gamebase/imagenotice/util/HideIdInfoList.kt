package com.pridalio.android.gamebase.imagenotice.util

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 이미지 공지사항의 노출 제어를 위한 정보를 저장하는 {@link List} 컨테이너. 이전 형식과의 하위 호환을 위해 사용합니다.
 *
 * @property [hideIdList] 이미지 공지사항 미노출 설정 정보를 갖고있는 List.
 */
internal data class HideIdInfoList(
        val hideIdList: List<InnerHideIdInfo>?
) : ValueObject() {

    /**
     * Inner fields other than id are nullable because stored old-format entries may lack them;
     * loadHideIdList fills in the defaults.
     */
    override fun toString(): String = toJsonString()

    /**
     * 이미지 공지사항의 노출 제어를 위한 정보.
     * 팝업 노출 제어를 위한 특정 아이디와 제어 정보를 포함합니다.
     *
     * @property [id] 이미지 공지사항을 식별하기 위한 아이디 값.
     * @property [hideTimeMs] 이미지 공지사항의 노출을 막는 시간(단위: 밀리세컨드).
     * @property [hideType] 이미지 공지사항의 노출을 막는 타입(사용자 선택 값). 예) HIDE_24_HOURS
     */
    class InnerHideIdInfo(
            val id: Long,
            val hideTimeMs: Long?,
            val hideType: String?
    )
}
