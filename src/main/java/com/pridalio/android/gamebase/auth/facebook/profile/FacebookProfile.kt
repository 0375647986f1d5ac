/*
 * Reads a Facebook profile from JSON in the constructor, so a bad profile fails when it is
 * created.
 */
package com.pridalio.android.gamebase.auth.facebook.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONObject

/**
 * The Graph API "/me" answer. The id is required, so a profile without one throws JSONException.
 */
class FacebookProfile(json: JSONObject) : AuthProviderProfile {
    val id: String = json.getString("id")
    /**
     * optString gives an empty string for a missing key, and ifEmpty turns that into null.
     */
    val name: String? = json.optString("name").ifEmpty { null }
    val email: String? = json.optString("email").ifEmpty { null }

    override fun toString(): String = "FacebookProfile(id=$id, name=$name, email=$email)"
}
