/*
 * Reaches Unity's player class through reflection for two tasks: reading the static
 * "currentActivity" field and calling the static UnitySendMessage(String, String, String).
 * Failures are logged at debug level and swallowed. The activity lookup then returns null, and
 * sending does nothing.
 */
package com.cynovio.android.unity.core;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class UnityPlayerReflection {
    private static Class<?> playerClass;

    /**
     * Returns null if the class is unavailable, if the field holds null, or if any exception
     * occurs, such as a missing field or a failed cast. Each case is logged differently.
     */
    static Activity getCurrentActivity() {
        try {
            Class<?> unityPlayerClass = getPlayerClass();
            if (unityPlayerClass == null) {
                UnityLog.d("UnityReflection", "com.unity3d.player.UnityPlayer is null");
                return null;
            }
            Field activityField = unityPlayerClass.getField("currentActivity");
            Activity activity = (Activity) activityField.get(null);
            if (activity == null) {
                UnityLog.d("UnityReflection", "Current unity activity is null");
                return null;
            }
            return activity;
        } catch (Exception e) {
            UnityLog.d("UnityReflection", e.toString());
            return null;
        }
    }

    /**
     * Caches the class reference in a static field after the first call.
     */
    private static Class<?> getPlayerClass() {
        if (playerClass == null) {
            playerClass = UnityPlayer.class;
        }
        return playerClass;
    }

    static void sendMessage(String objectName, String methodName, String message) {
        try {
            Class<?> unityPlayerClass = getPlayerClass();
            Method unitySendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The receiver argument is ignored because the method is static. Unity gets the three
            // strings as object, method and message.
            unitySendMessage.invoke(unityPlayerClass, objectName, methodName, message);
        } catch (Exception e) {
            UnityLog.d("UnityReflection", e.toString());
        }
    }
}
