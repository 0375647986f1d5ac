/*
 * Holds the image notice settings, built through Builder. Its defaults are a half-transparent
 * black background, a 5000 ms timeout and auto-close on custom-scheme clicks.
 */
package com.pridalio.android.gamebase.imagenotice;

import android.graphics.Color;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings of the image notices: the colour behind them, how long a page may take to load, and
 * whether a custom-scheme click closes them.
 */
public class ImageNoticeConfiguration extends ValueObject {
    private final int mBackgroundColor;
    private final long mTimeoutMs;
    private final boolean mAutoCloseByCustomScheme;

    /**
     * Values are copied out of the builder, so changing the builder afterwards leaves a built
     * configuration as it was.
     */
    private ImageNoticeConfiguration(Builder builder) {
        mBackgroundColor = builder.mBackgroundColor;
        mTimeoutMs = builder.mTimeoutMs;
        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public long getTimeoutMs() {
        return mTimeoutMs;
    }

    public boolean isAutoCloseByCustomScheme() {
        return mAutoCloseByCustomScheme;
    }

    public static class Builder {
        private int mBackgroundColor = Color.parseColor("#80000000");
        private long mTimeoutMs = 5000L;
        private boolean mAutoCloseByCustomScheme = true;

        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setTimeout(long timeoutMs) {
            // Stored as given, with no range check, so zero or negative values pass.
            mTimeoutMs = timeoutMs;
            return this;
        }

        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            mAutoCloseByCustomScheme = enable;
            return this;
        }

        public ImageNoticeConfiguration build() {
            // Each call makes a new configuration from the builder's current values.
            return new ImageNoticeConfiguration(this);
        }
    }
}
