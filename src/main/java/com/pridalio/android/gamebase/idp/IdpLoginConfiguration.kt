/*
 * Holds one provider's console settings from launching, plus the info of a single login call.
 * withAdditionalInfo returns a new copy with only that info replaced, leaving the original
 * unchanged.
 */
package com.pridalio.android.gamebase.idp

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * One IdP's settings: the console values from launching (clientId, additional info, third IdP
 * code) and, for a login call, the game's own additional info.
 */
class IdpLoginConfiguration(
    val providerName: String,
    val clientId: String?,
    val consoleAdditionalInfo: Map<String, Any>,
    val additionalInfo: Map<String, Any>?,
    private val thirdIdPCode: String?,
    val isDebugEnabled: Boolean,
    val launchingInfo: LaunchingInfo?
) {
    fun getThirdIdPCode(): String? = thirdIdPCode

    /** The same settings with the additional info of one login call. */
    fun withAdditionalInfo(info: Map<String, Any>?) = IdpLoginConfiguration(
        providerName, clientId, consoleAdditionalInfo, info, thirdIdPCode, isDebugEnabled, launchingInfo
    )

    /**
     * Leaves out clientId, the console info, the debug flag and launchingInfo.
     */
    override fun toString(): String =
        "IdpLoginConfiguration(providerName=$providerName, thirdIdPCode=$thirdIdPCode, additionalInfo=$additionalInfo)"
}
