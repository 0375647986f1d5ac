package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Short Term Ticket을 의미 하는 데이터 오브젝트 타입
 *
 * @property ticket 생성된 Short Term Ticket [String]
 */
data class ShortTermTicketInfo(
    val ticket: String?
) : ValueObject() {

    /**
     * ShortTermTicketInfo 객체를 만들기 위한 Companion object
     */
    companion object {
        /**
         * Returns null both when jsonString is null and when parsing throws, so callers cannot
         * tell a missing input from malformed JSON.
         */
        @JvmStatic
        fun from(jsonString: String?): ShortTermTicketInfo? {
            var shortTermTicketInfo: ShortTermTicketInfo? = null
            if (null != jsonString) {
                try {
                    shortTermTicketInfo = ValueObject.fromJson(jsonString, ShortTermTicketInfo::class.java)
                } catch (e: Exception) {
                    // 파싱에 실패하면 null 을 반환
                }
            }
            return shortTermTicketInfo
        }
    }

    /**
     * 객체 비교
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortTermTicketInfo) return false

        if (ticket != other.ticket) return false

        return true
    }

    /**
     * 객체의 hash
     */
    override fun hashCode(): Int {
        // A null ticket hashes to 0, which matches equals treating two null tickets as equal.
        return ticket?.hashCode() ?: 0
    }

    /**
     * 객체의 원문 정보를 확인
     */
    override fun toString(): String {
        // Prints the JSON form, so the ticket value itself appears wherever this object is
        // printed.
        return toJsonString()
    }
}
