/*
 * Single-method callback; a null exception means success, so implementations check it first.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Delivers the result of a Gamebase call that carries no data: null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
