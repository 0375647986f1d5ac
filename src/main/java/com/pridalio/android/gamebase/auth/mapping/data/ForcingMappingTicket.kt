/*
 * Carries what is needed to take over an IdP mapping held by another user. It is parsed from a
 * 3302 error and passed whole to AddMappingForciblyRequest, which uses only its forcingMappingKey
 * and idPCode.
 */
package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import org.json.JSONObject

/**
 * Lets an IdP account that is already mapped to another user (error 3302) be moved to the current
 * user (addMappingForcibly) or logged in to instead (changeLogin). accessToken is the Gamebase
 * token of the mapped user.
 */
class ForcingMappingTicket(
    @JvmField val userId: String?,
    @JvmField val mappedUserId: String?,
    @JvmField val idPCode: String,
    @JvmField val accessToken: String,
    @JvmField val forcingMappingKey: String,
    @JvmField val expirationDate: Long
) : ValueObject() {
    override fun toString(): String = toJsonString()

    companion object {
        /** The ticket that a mapping error 3302 carries in its server answer ("response" extra). */
        @JvmStatic
        fun from(e: GamebaseException?): ForcingMappingTicket? = try {
            // Gives null instead of throwing when the exception is null, has no response extra,
            // holds malformed JSON or lacks the ticket object.
            JSONObject(e?.getExtraString("response") ?: "{}").optJSONObject("forcingMappingTicket")
                ?.let { ValueObject.fromJson(it.toString(), ForcingMappingTicket::class.java) }
        } catch (_: Exception) {
            null
        }
    }
}
