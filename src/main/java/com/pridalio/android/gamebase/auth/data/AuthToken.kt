/*
 * Wraps a login answer read from JSON. The getters reach into the private token and member and
 * give empty defaults instead of null. setAuthMappingList creates a member when none exists, so a
 * mapping update also works on a token that had none.
 */
package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The login answer of the Gamebase server: the Gamebase token and the member with its IdP
 * mappings. An empty token (no member) means logged out.
 */
class AuthToken : ValueObject() {
    private var token: AuthGamebaseToken? = null
    private var member: Member? = null
    var temporaryWithdrawalInfo: TemporaryWithdrawalInfo? = null

    val userId: String? get() = member?.userId

    val accessToken: String? get() = token?.accessToken

    /**
     * Returns a fresh empty token when none was read; that token is not stored back.
     */
    fun getGamebaseToken(): AuthGamebaseToken = token ?: AuthGamebaseToken()

    fun getAuthMappingList(): List<AuthMappingInfo> = member?.authList ?: emptyList()

    fun setAuthMappingList(list: List<AuthMappingInfo>?) {
        val currentMember = member ?: Member().also { member = it }
        currentMember.authList = list
    }

    /**
     * IdPs whose code is null are dropped, so mappings coded guest and null give just guest.
     */
    fun getAuthMappingInfoKeyList(): List<String> = getAuthMappingList().mapNotNull { it.idPCode }

    override fun toString(): String = toJsonString()

    class Member {
        var userId: String? = null
        var authList: List<AuthMappingInfo>? = null
    }

    /** One IdP mapped to the member. */
    class AuthMappingInfo {
        var idPCode: String? = null
    }
}
