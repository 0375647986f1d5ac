package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Short Term Ticket을 요청하기 위한 데이터 오브젝트 타입
 *
 * @property userId Ticket을 요청한 사용자의 Id [String]
 * @property purpose 요청 Ticket의 용도를 나타내는 값 [String]
 * @property expiresIn 요청 Ticket의 유효 요청 시간을 의미하는 값 [Int]
 */
data class ShortTermsTicketRequestInfo(
    val userId: String,
    val purpose: String,
    val expiresIn: Int
) : ValueObject() {

    /**
     * 객체 비교
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortTermsTicketRequestInfo) return false

        if (userId != other.userId) return false
        if (purpose != other.purpose) return false
        if (expiresIn != other.expiresIn) return false

        return true
    }

    /**
     * 객체의 hash
     */
    override fun hashCode(): Int {
        // Combines the same fields equals compares, in the same order, multiplying by 31 each
        // step, so equal objects always hash equally.
        var result = userId.hashCode()
        result = 31 * result + purpose.hashCode()
        result = 31 * result + expiresIn.hashCode()
        return result
    }

    /**
     * 객체의 원문 정보를 확인
     */
    override fun toString(): String {
        // The JSON output includes userId, purpose and expiresIn.
        return toJsonString()
    }
}
