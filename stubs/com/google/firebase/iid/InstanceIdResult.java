/*
 * Stand-in for the legacy Firebase InstanceIdResult (the token of an instance id request).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
