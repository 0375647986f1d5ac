/*
 * Unchecked exception that carries a numeric error code with its message; the superclass message
 * is prefixed with the code, while the bare message is kept separately.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;

import errors.PushError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CynoVioPush API 호출 시, 문제 발생 시 예외 정보.
 */
public class CynoVioPushException extends RuntimeException {

    private static final long serialVersionUID = 3729221093592825924L;

    private final int mCode;
    private final String mOriginalMessage;

    public CynoVioPushException(int code, @NonNull String message) {
        this(code, message, null);
    }

    public CynoVioPushException(int code, @NonNull String message, Throwable cause) {
        // For code 404 and message "Not found", getMessage() returns "404:Not found" while
        // getOriginalMessage() returns "Not found".
        super(code + ":" + message, cause);

        mCode = code;
        mOriginalMessage = message;
    }

    public CynoVioPushException(int code, @NonNull Throwable cause) {
        this(code, cause.getMessage(), cause);
    }

    public CynoVioPushException(PushError error) {
        this(error.getCode(), error.getMessage(), error.getCause());
    }

    public int getCode() {
        return mCode;
    }

    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    @NonNull
    @Override
    public String toString() {
        // Renders the code, bare message and cause as JSON indented by two spaces; on a
        // JSONException it falls back to the default Throwable form.
        try {
            return new JSONObject()
                    .put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause())
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

}
