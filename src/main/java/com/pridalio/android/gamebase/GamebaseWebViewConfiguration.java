package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import app.image.NotificationUtils;

/**
 * Represents the configuration of the WebView to be used internally within the Gamebase SDK.
 */
public class GamebaseWebViewConfiguration extends ValueObject {

    /**
     * Returns a {@link Builder} instance that can create {@link GamebaseWebViewConfiguration} objects.
     *
     * @return A Builder instance.
     */
    public static Builder newBuilder() {
        // Each call returns a fresh Builder holding the defaults listed on Builder.
        return new Builder();
    }

    /**
     * Returns a {@link Builder} instance that can create {@link GamebaseWebViewConfiguration} objects
     * using the specified configuration.
     *
     * @param configuration A {@link GamebaseWebViewConfiguration} object that is referenced for creating a new one.
     * @return A Builder instance.
     */
    public static Builder newBuilder(@NonNull GamebaseWebViewConfiguration configuration) {
        // Same as Builder.from(configuration); every field of the given configuration is copied
        // into the new Builder.
        return Builder.from(configuration);
    }

    /**
     * All fields are final and hold primitives or a String, so a built configuration never
     * changes; later edits to the Builder that made it do not reach it.
     */
    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final boolean mNavigationBarVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    private final boolean mFixedFontSize;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;
    private final boolean mAutoCloseByCustomScheme;
    private final boolean mRenderOutsideSafeArea;

    /**
     * Private so that instances come only from Builder.build(). A final field must be assigned
     * here to compile, but Builder.from() has no such check, so a new field must be added there by
     * hand.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        this.mStyle = builder.mStyle;
        this.mScreenOrientation = builder.mScreenOrientation;
        this.mBackgroundColor = builder.mBackgroundColor;
        this.mNavigationBarColor = builder.mNavigationBarColor;
        this.mBackButtonVisible = builder.mBackButtonVisible;
        this.mNavigationBarVisible = builder.mNavigationBarVisible;
        this.mNavigationBarHeight = builder.mNavigationBarHeight;
        this.mTitleText = builder.mTitleText;
        this.mFixedFontSize = builder.mFixedFontSize;
        this.mBackButtonImageResource = builder.mBackButtonImageResource;
        this.mCloseButtonImageResource = builder.mCloseButtonImageResource;
        this.mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
        this.mRenderOutsideSafeArea = builder.mRenderOutsideSafeArea;
    }

    /**
     * Returns the resource ID of image used as the Back button.
     *
     * @return The resource ID of the image, or 0 if not set.
     */
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Returns the background color to be used in the WebView.
     *
     * @return The background color.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Returns the resource ID of the image to be used as the Close button.
     *
     * @return The resource ID of the image, or 0 if not set.
     */
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * Returns the navigation bar color to be used in the WebView.
     *
     * @return The navigation bar color.
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Returns the height of the navigation bar to be used in the WebView.
     *
     * @return The height of the navigation bar.
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * Returns the screen orientation of the WebView.
     *
     * @return The screen orientation.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Returns the WebView display style.
     *
     * @return The WebView display style.
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Returns the text to be displayed in the navigation bar title.
     *
     * @return The text to be displayed in the navigation bar title, or null if not set.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Indicates whether the WebView should automatically close when a custom scheme link is triggered.
     *
     * @return true if enabled, false otherwise.
     */
    public boolean isAutoCloseByCustomScheme() {
        return mAutoCloseByCustomScheme;
    }

    /**
     * Indicates whether the Back button is visible in the WebView.
     *
     * @return true if visible, false otherwise.
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * Indicates whether the WebView's font size is fixed.
     *
     * @return true if fixed, false otherwise.
     */
    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    /**
     * Indicates whether the navigation bar is visible in the WebView.
     *
     * @return true if visible, false otherwise.
     */
    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    /**
     * Indicates whether the WebView should render its content outside the safe-area.
     *
     * @return true if rendering outside the safe-area is enabled, false otherwise.
     */
    public boolean isRenderOutsideSafeArea() {
        return mRenderOutsideSafeArea;
    }

    /**
     * Builder class for creating {@link GamebaseWebViewConfiguration} objects.
     * <p>
     * A default value is set for each option. If not explicitly set, the default values will be applied to the object.
     * <p>
     * Default values:
     * <ul>
     * <li>Style: 0</li>
     * <li>ScreenOrientation: 0</li>
     * <li>BackgroundColor: {@code -1} ({@code Color.WHITE})</li>
     * <li>NavigationBarColor: {@code -1} ({@code Color.WHITE})</li>
     * <li>BackButtonVisible: {@code true}</li>
     * <li>BackButtonImageResource: 0</li>
     * <li>CloseButtonImageResource: 0</li>
     * <li>NavigationBarVisible: {@code true}</li>
     * <li>NavigationBarHeight: {@code -1}</li>
     * <li>TitleText: {@code null}</li>
     * <li>FixedFontSize: {@code false}</li>
     * <li>AutoCloseByCustomScheme: {@code true}</li>
     * <li>RenderOutsideSafeArea: {@code false}</li>
     * </ul>
     */
    public static class Builder {
        /**
         * Create a {@link Builder} instance using {@code configuration}.
         *
         * @param configuration A {@link GamebaseWebViewConfiguration} object that is referenced for creating a new one.
         * @return A Builder instance.
         */
        public static Builder from(@NonNull GamebaseWebViewConfiguration configuration) {
            // Starts from a Builder holding the defaults and overwrites every field, so build() on
            // the result gives an equal configuration. A field left out of this list would fall
            // back to its default in the copy.
            final Builder builder = GamebaseWebViewConfiguration.newBuilder();
            builder.mStyle = configuration.mStyle;
            builder.mScreenOrientation = configuration.mScreenOrientation;
            builder.mBackgroundColor = configuration.mBackgroundColor;
            builder.mNavigationBarColor = configuration.mNavigationBarColor;
            builder.mBackButtonVisible = configuration.mBackButtonVisible;
            builder.mNavigationBarVisible = configuration.mNavigationBarVisible;
            builder.mNavigationBarHeight = configuration.mNavigationBarHeight;
            builder.mTitleText = configuration.mTitleText;
            builder.mFixedFontSize = configuration.mFixedFontSize;
            builder.mBackButtonImageResource = configuration.mBackButtonImageResource;
            builder.mCloseButtonImageResource = configuration.mCloseButtonImageResource;
            builder.mAutoCloseByCustomScheme = configuration.mAutoCloseByCustomScheme;
            builder.mRenderOutsideSafeArea = configuration.mRenderOutsideSafeArea;
            return builder;
        }

        /**
         * Defaults; the class javadoc lists the same values and should change with them.
         * Color.WHITE is the int -1 (0xFFFFFFFF), which is why the javadoc shows -1 for both
         * colors.
         */
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        private int mBackgroundColor = Color.WHITE;
        private int mNavigationBarColor = Color.WHITE;
        private boolean mBackButtonVisible = true;
        private boolean mNavigationBarVisible = true;
        /**
         * No setter checks ranges: this -1, and any value passed to setNavigationBarHeight(), is
         * stored as given.
         */
        private int mNavigationBarHeight = -1;
        private String mTitleText = null;
        private boolean mFixedFontSize = false;
        /**
         * 0 is the "not set" value that the getters document for both image resources.
         */
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;
        private boolean mAutoCloseByCustomScheme = true;
        private boolean mRenderOutsideSafeArea = false;

        /**
         * Can be called more than once; each call returns a new configuration from the values at
         * that moment, and the Builder stays usable.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Sets a value that automatically closes the WebView if the requested URL contains a custom scheme.
         *
         * @param enable true to enable automatic close when a custom scheme is detected, false otherwise.
         * @return A Builder instance.
         */
        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            // The default is true, so auto close on a custom scheme stays on unless this is called
            // with false.
            this.mAutoCloseByCustomScheme = enable;
            return this;
        }

        /**
         * Disables the font size to be zoomable in the WebView.
         *
         * @param enable true to enable fixed font size, false otherwise.
         * @return A Builder instance.
         */
        public Builder enableFixedFontSize(boolean enable) {
            this.mFixedFontSize = enable;
            return this;
        }

        /**
         * Sets the resource ID of image to be used as the Back button.
         *
         * @param backButtonImageResource The resource ID of the image to be used as the Back button.
         * @return A Builder instance.
         */
        public Builder setBackButtonImageResource(int backButtonImageResource) {
            // Overwrites any id resolved earlier by the name-based overload; the last call wins.
            this.mBackButtonImageResource = backButtonImageResource;
            return this;
        }

        /**
         * Sets the name of image to be used as the Back button.
         * <p>
         * The value should be same as the resource name of the image.
         *
         * @param name The resource name of the image to be used as the Back button.
         * @return A Builder instance.
         */
        public Builder setBackButtonImageResource(@NonNull Context context, @NonNull String name) {
            // The name is resolved once, now, against the drawable resources of the given context;
            // only the resulting int id is kept.
            this.mBackButtonImageResource = NotificationUtils.getResourceId(context, name, "drawable");
            return this;
        }

        /**
         * Sets a value that indicates whether the Back button should be visible in the WebView.
         *
         * @param visible true to show the Back button, false to hide.
         * @return A Builder instance.
         */
        public Builder setBackButtonVisible(boolean visible) {
            this.mBackButtonVisible = visible;
            return this;
        }

        /**
         * Sets the background color to be used in the WebView.
         *
         * @param backgroundColor The background color to be used in the WebView.
         * @return A Builder instance.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            // Stored as given. Colors are ARGB ints, e.g. 0xFF000000 for opaque black.
            this.mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the resource ID of image to be used as the Close button.
         *
         * @param closeButtonImageResource The resource ID of the image to be used as the Close button.
         * @return A Builder instance.
         */
        public Builder setCloseButtonImageResource(int closeButtonImageResource) {
            this.mCloseButtonImageResource = closeButtonImageResource;
            return this;
        }

        /**
         * Sets the name of image to be used as the Close button.
         * <p>
         * The value should be same as the resource name of the image.
         *
         * @param name The resource name of the image to be used as the Close button.
         * @return A Builder instance.
         */
        public Builder setCloseButtonImageResource(@NonNull Context context, @NonNull String name) {
            this.mCloseButtonImageResource = NotificationUtils.getResourceId(context, name, "drawable");
            return this;
        }

        /**
         * Sets the navigation bar color to be used in the WebView.
         *
         * @param navigationBarColor The navigation bar color to be used in the WebView.
         * @return A Builder instance.
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            this.mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Sets the height of the navigation bar to be used in the WebView.
         *
         * @param navigationBarHeight The height of the navigation bar to be used in the WebView.
         * @return A Builder instance.
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            this.mNavigationBarHeight = navigationBarHeight;
            return this;
        }

        /**
         * Sets a value that indicates whether the navigation bar should be visible in the WebView.
         *
         * @param visible true to show the navigation bar, false to hide.
         * @return A Builder instance.
         */
        public Builder setNavigationBarVisible(boolean visible) {
            this.mNavigationBarVisible = visible;
            return this;
        }

        /**
         * Sets whether the WebView should render its content outside the safe area.
         *
         * @param renderOutside true to extend outside the safe area, false to stay within the safe area.
         * @return The current {@link Builder} instance.
         */
        public Builder setRenderOutsideSafeArea(boolean renderOutside) {
            this.mRenderOutsideSafeArea = renderOutside;
            return this;
        }

        /**
         * Sets the screen orientation of the WebView.
         *
         * @param screenOrientation The screen orientation for the WebView.
         * @return A Builder instance.
         */
        public Builder setScreenOrientation(int screenOrientation) {
            // Stored as given, with no check against known orientation values.
            this.mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * Sets the WebView display style.
         *
         * @param style An integer representing the style to use for the WebView.
         * @return A Builder instance.
         */
        public Builder setStyle(int style) {
            // Stored as given, with no check against known style values.
            this.mStyle = style;
            return this;
        }

        /**
         * Sets the text to be displayed in the navigation bar title.
         *
         * @param titleText The text to be displayed in the navigation bar title.
         * @return A Builder instance.
         */
        public Builder setTitleText(String titleText) {
            // null is accepted and restores the "not set" state that getTitleText() reports.
            this.mTitleText = titleText;
            return this;
        }
    }
}
