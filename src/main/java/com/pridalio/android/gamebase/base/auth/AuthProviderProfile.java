package com.pridalio.android.gamebase.base.auth;

/**
 * The user's profile as an IdP returns it; each adapter has its own profile type.
 */
public interface AuthProviderProfile {
}
