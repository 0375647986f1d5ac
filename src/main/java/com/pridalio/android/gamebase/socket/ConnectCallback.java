/*
 * Reports how a connect attempt ended; the socket is passed even when the error is set.
 */
package com.pridalio.android.gamebase.socket;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a connect: the error is null on success.
 */
public interface ConnectCallback {
    void onComplete(@NonNull SocketConnection socket, GamebaseException e);
}
