/*
 * Declares the mapping calls that MappingApiImpl sends over the socket. Each call takes the user's
 * id and Gamebase token and reports through a callback whose error side may carry no token.
 */
package com.pridalio.android.gamebase.authmapping

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential

/**
 * IdP mapping requests of the logged-in user. Each answer is the user's AuthToken with the
 * updated mapping list.
 */
internal interface MappingApi {
    fun addMappingWithCredential(
        userId: String, accessToken: String, configuration: IdpLoginConfiguration?,
        credential: IdpLoginCredential, callback: MappingCallback
    )

    /**
     * Takes the mapping over using only the ticket from a 3302 error, with no new IdP login.
     */
    fun addMappingForcibly(userId: String, accessToken: String, ticket: ForcingMappingTicket, callback: MappingCallback)

    /**
     * Takes the mapping over with a forcing key and a fresh IdP credential instead of a whole
     * ticket.
     */
    fun addMappingWithLoginKey(
        userId: String, accessToken: String, forcingMappingKey: String, configuration: IdpLoginConfiguration?,
        credential: IdpLoginCredential, callback: MappingCallback
    )

    /**
     * providerName is the idPCode to unmap.
     */
    fun removeMapping(providerName: String, userId: String, accessToken: String, callback: MappingRemoveCallback)

    interface MappingCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, error: GamebaseException?)
    }

    interface MappingRemoveCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, error: GamebaseException?)
    }
}
