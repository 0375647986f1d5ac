/*
 * Generic callback that hands back a result of type T together with any exception.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Delivers the result of a Gamebase call: the data, or the exception that stopped it.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
