package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player class (not served on Maven Central): the activity Unity runs in, and
 * UnitySendMessage, which records each message (object, method, text) instead of handing it to C#.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{objectName, methodName, message});
        }
    }
}
