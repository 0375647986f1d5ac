/*
 * Callback through which a JSON answer is handed to Unity.
 */
package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

/**
 * Receives an answer for Unity as a JSON string.
 */
public interface UnityCallback {
    void onCallback(@NonNull String message);
}
