/*
 * Wraps a credential as a key-value map and offers typed reads of the common keys.
 */
package com.pridalio.android.gamebase.idp

/**
 * What an IdP login hands back, or what the game passes as a credential map: provider_name,
 * access_token, sub_code, extra_params, gamebase_access_token, ignore_already_logged_in, ...
 */
class IdpLoginCredential(params: Map<String, Any?>?) {
    /**
     * The caller's map is copied, so later changes to it do not reach the credential; a null map
     * becomes empty.
     */
    private val params: MutableMap<String, Any?> = HashMap(params ?: emptyMap())

    /**
     * Entries on the right of + win, so provider_name and access_token always replace any in
     * params. A null accessToken is still stored, so hasParam(ACCESS_TOKEN) is true.
     */
    constructor(providerName: String, accessToken: String?, params: Map<String, Any?>?) :
        this((params ?: emptyMap()) + mapOf(PROVIDER_NAME to providerName, ACCESS_TOKEN to accessToken))

    fun getProviderName(): String? = params[PROVIDER_NAME] as String?

    fun hasParam(key: String): Boolean = params.containsKey(key)

    fun getParam(key: String): Any? = params[key]

    /**
     * Returns the live map, so changes made through it change the credential.
     */
    fun getParams(): MutableMap<String, Any?> = params

    @Suppress("UNCHECKED_CAST")
    fun getExtraParams(): Map<String, Any?>? = params[EXTRA_PARAMS] as Map<String, Any?>?

    fun getSubCode(): String? = params[SUB_CODE] as String?

    companion object {
        const val PROVIDER_NAME = "provider_name"
        const val ACCESS_TOKEN = "access_token"
        const val SUB_CODE = "sub_code"
        const val EXTRA_PARAMS = "extra_params"
    }
}
