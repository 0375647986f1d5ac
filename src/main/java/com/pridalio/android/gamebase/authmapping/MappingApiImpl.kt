/*
 * Turns each MappingApi call into one auth request and funnels every answer through send(). send()
 * maps transport errors, missing answers, server failures and unreadable bodies to onError, and
 * maps a parsed AuthToken to onSuccess. The callback methods are passed as bound references, so
 * send() works the same for both callback interfaces.
 */
package com.pridalio.android.gamebase.authmapping

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AddMappingForciblyRequest
import com.pridalio.android.gamebase.auth.request.AddMappingRequest
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * Sends the mapping requests over the shared socket and reads the AuthToken of each answer.
 */
internal class MappingApiImpl(
    private val webSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : MappingApi {

    override fun addMappingWithCredential(
        userId: String, accessToken: String, configuration: IdpLoginConfiguration?,
        credential: IdpLoginCredential, callback: MappingApi.MappingCallback
    ) = send(AddMappingRequest(userId, accessToken, configuration, credential, serverApiVersion, appId),
        callback::onSuccess, callback::onError)

    override fun addMappingForcibly(
        userId: String, accessToken: String, ticket: ForcingMappingTicket, callback: MappingApi.MappingCallback
    ) = send(AddMappingForciblyRequest(userId, accessToken, ticket, serverApiVersion, appId),
        callback::onSuccess, callback::onError)

    /**
     * The idPCode prefers the credential's provider name, then the configuration's, and falls back
     * to an empty string when both are null.
     */
    override fun addMappingWithLoginKey(
        userId: String, accessToken: String, forcingMappingKey: String, configuration: IdpLoginConfiguration?,
        credential: IdpLoginCredential, callback: MappingApi.MappingCallback
    ) = send(
        AddMappingForciblyRequest(
            userId, accessToken, forcingMappingKey, credential.getProviderName() ?: configuration?.providerName ?: "",
            configuration, credential, serverApiVersion, appId
        ), callback::onSuccess, callback::onError
    )

    override fun removeMapping(
        providerName: String, userId: String, accessToken: String, callback: MappingApi.MappingRemoveCallback
    ) = send(RemoveMappingRequest(userId, accessToken, providerName, serverApiVersion, appId),
        callback::onSuccess, callback::onError)

    /**
     * onError always gets a null token from here; only the error explains the failure.
     */
    private fun send(
        request: WebSocketRequest,
        onSuccess: (AuthToken) -> Unit,
        onError: (AuthToken?, GamebaseException?) -> Unit
    ) {
        // Checks run in order and each returns early, so exactly one callback fires per answer.
        webSocket.request(request) { _, response, error ->
            if (error != null) {
                onError(null, error)
                return@request
            }
            // A null answer with no error still yields an error, so the caller always gets a
            // callback.
            if (response == null) {
                onError(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response is null"))
                return@request
            }
            if (!response.isSuccess) {
                // The request's apiId names the failing API in the converted server error.
                onError(null, response.toGamebaseException(DOMAIN, request.apiId))
                return@request
            }
            // A parse failure, whether thrown or returned as null, is reported as 3999 with the
            // text "Unknown authentication error. authToken parsing failed".
            val token = try {
                ValueObject.fromJson(response.json(), AuthToken::class.java)
            } catch (e: Exception) {
                null
            }
            if (token == null) {
                onError(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "authToken parsing failed"))
            } else {
                onSuccess(token)
            }
        }
    }

    private companion object {
        const val DOMAIN = "com.pridalio.android.gamebase.auth.mapping.Mapping"
    }
}
