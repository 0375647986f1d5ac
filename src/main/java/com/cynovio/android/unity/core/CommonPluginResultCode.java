/*
 * Maps each shared Unity result to the integer code put in answers: zero for success, 10001 to
 * 10003 for failures.
 */
package com.cynovio.android.unity.core;

/**
 * Result codes of the answers to Unity that every module shares.
 */
public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_MESSAGE(10001),
    ACTION_NOT_FOUND(10002),
    ACTION_FAILED(10003);

    private final int mCode;

    CommonPluginResultCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
