/*
 * Defines one request class per auth API, and each fills its header and payload in an init block
 * through the helpers of AuthRequest. The payload helper drops nulls, so optional fields are
 * simply absent. idP() writes the IdP fields that login and mapping share. Subclasses pass their
 * API name to the base constructor. They pass a Gamebase token for calls made for a logged-in
 * user, while the IdP login and transfer login pass null.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * Requests of the Gamebase server's auth API. gamebaseToken, when given, goes in the access-token
 * header; null values are left out of the payload.
 */
open class AuthRequest(
    apiId: String, apiVersion: String, appId: String, gamebaseToken: String?
) : WebSocketRequest("auth", apiId, apiVersion, appId, gamebaseToken, 5) {
    /**
     * Only non-null values reach addPayload, so a null argument leaves the key out of the payload.
     */
    fun payload(key: String, value: Any?) {
        if (value != null) addPayload(key, value)
    }

    /** The IdP part of a login or mapping: which IdP and the credential it handed back. */
    fun idP(configuration: IdpLoginConfiguration?, credential: IdpLoginCredential) {
        // The configuration's provider name wins over the credential's. With no configuration, the
        // credential's name is used and thirdIdPCode and clientId are left out.
        payload("idPCode", configuration?.providerName ?: credential.getProviderName())
        payload("thirdIdPCode", configuration?.getThirdIdPCode())
        payload("clientId", configuration?.clientId)
        payload("accessToken", credential.getParam(IdpLoginCredential.ACCESS_TOKEN))
        payload("subCode", credential.getSubCode())
        payload("extraParams", credential.getExtraParams())
    }
}

/** Login with a stored Gamebase token. */
class TokenLoginRequest(
    providerName: String, providerUserId: String?, accessToken: String, providerSecret: String?,
    params: Map<String, Any?>?, apiVersion: String, appId: String
) : AuthRequest("tokenLogin", apiVersion, appId, accessToken) {
    /**
     * The same token goes in both the header and the payload; idPCode is always present because
     * providerName is non-null.
     */
    init {
        payload("idPCode", providerName)
        payload("accessToken", accessToken)
        payload("providerUserId", providerUserId)
        payload("providerSecret", providerSecret)
        payload("extraParams", params)
    }
}

/** Login with the credential of an IdP. */
class IdpLoginRequest(
    configuration: IdpLoginConfiguration, credential: IdpLoginCredential, apiVersion: String, appId: String
) : AuthRequest("idPLogin", apiVersion, appId, null) {
    init {
        idP(configuration, credential)
    }
}

/** Login to the account that a transfer account (id and password) names, through the guest IdP. */
class TransferAccountWithIdPLoginRequest(
    accountId: String?, accountPassword: String?, configuration: IdpLoginConfiguration, credential: IdpLoginCredential,
    apiVersion: String, appId: String
) : AuthRequest("transferAccountWithIdPLogin", apiVersion, appId, null) {
    init {
        // The IdP fields come first, then the transfer account's id and password, each dropped
        // when null.
        idP(configuration, credential)
        payload("accountId", accountId)
        payload("accountPassword", accountPassword)
    }
}

/** Maps an IdP account to the user. */
class AddMappingRequest(
    userId: String, gamebaseToken: String, configuration: IdpLoginConfiguration?, credential: IdpLoginCredential,
    apiVersion: String, appId: String
) : AuthRequest("addMapping", apiVersion, appId, gamebaseToken) {
    init {
        // userId is added with addParameter rather than the null-skipping payload helper; its
        // parameter type already rules out null.
        addParameter("userId", userId)
        idP(configuration, credential)
    }
}

/** Moves an IdP account that another user holds to this user, with the key of a 3302 error. */
class AddMappingForciblyRequest(
    userId: String, gamebaseToken: String, forcingMappingKey: String, idPCode: String,
    configuration: IdpLoginConfiguration?, credential: IdpLoginCredential?, apiVersion: String, appId: String
) : AuthRequest("addMappingForcibly", apiVersion, appId, gamebaseToken) {
    init {
        addParameter("userId", userId)
        // The ticket constructor passes no credential. In that case only idPCode and
        // forcingMappingKey are sent, with no IdP token.
        if (credential != null) idP(configuration, credential)
        payload("idPCode", idPCode)
        payload("forcingMappingKey", forcingMappingKey)
    }

    /**
     * Builds the request from a 3302 ticket alone, using its key and idPCode with no configuration
     * or credential.
     */
    constructor(userId: String, gamebaseToken: String, ticket: ForcingMappingTicket, apiVersion: String, appId: String) :
        this(userId, gamebaseToken, ticket.forcingMappingKey, ticket.idPCode, null, null, apiVersion, appId)
}

/** Unmaps an IdP from the user. */
class RemoveMappingRequest(
    userId: String, gamebaseToken: String, idPCode: String, apiVersion: String, appId: String
) : AuthRequest("removeMapping", apiVersion, appId, gamebaseToken) {
    init {
        addParameter("userId", userId)
        addParameter("idPCode", idPCode)
    }
}

/** Expires the Gamebase token. */
class LogoutRequest(
    userId: String, gamebaseToken: String, apiVersion: String, appId: String
) : AuthRequest("logout", apiVersion, appId, gamebaseToken) {
    init {
        addParameter("userId", userId)
    }
}
