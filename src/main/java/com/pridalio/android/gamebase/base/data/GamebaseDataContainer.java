/*
 * Wraps one string unchanged. getData and toString return the same value, so printing the
 * container prints the raw JSON.
 */
package com.pridalio.android.gamebase.base.data;

/**
 * Hands a JSON result (for instance the terms view's) to the game as it stands.
 */
public class GamebaseDataContainer {
    private final String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }
}
