/*
 * Immutable settings built only through Builder: newBuilder takes the three required values,
 * setters replace optional defaults, and build copies the builder's current values into final
 * fields. The three popup flags are folded into one UIPopupConfiguration at build time. Because
 * each build copies, one builder can produce several configurations, and setter calls made later
 * do not change those already built.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the game gives Gamebase.initialize: its app id and version, the store, the server url,
 * the zone, the display language, the push type and which popups the SDK may show.
 */
public final class GamebaseConfiguration {

    private final String appId;
    private final String appVersion;
    private final String serverApiVersion;
    private final String storeCode;
    private final String serverUrl;
    private final String zoneType;
    private final String displayLanguageCode;
    private final String pushType;
    private final UIPopupConfiguration uiPopupConfiguration;

    /**
     * Private so Builder.build is the only way to make one.
     */
    private GamebaseConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.serverApiVersion = builder.serverApiVersion;
        this.storeCode = builder.storeCode;
        this.serverUrl = builder.serverUrl;
        this.zoneType = builder.zoneType;
        this.displayLanguageCode = builder.displayLanguageCode;
        this.pushType = builder.pushType;
        // With the builder's defaults this gets enablePopup false and both the launching-status
        // and ban flags true.
        this.uiPopupConfiguration = new UIPopupConfiguration(builder.enablePopup, builder.enableLaunchingStatusPopup, builder.enableBanPopup);
    }

    /**
     * The three arguments are passed through as given; nothing here checks them.
     */
    public static Builder newBuilder(@NonNull String appId, @NonNull String appVersion, @NonNull String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * "v1" unless setServerApiVersion changed it.
     */
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * The WebSocket url of the Gamebase server; null uses the system info's list.
     */
    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * "real" by default; setZoneType keeps any string as given.
     */
    public String getZoneType() {
        return zoneType;
    }

    /**
     * Null unless setDisplayLanguageCode was called.
     */
    @Nullable
    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /**
     * "FCM" unless setPushType changed it.
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * Created once in the constructor, so every call returns the same object.
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return uiPopupConfiguration;
    }

    /**
     * Which SDK popups may be shown: none unless enablePopup, then each kind by its own flag.
     */
    public static final class UIPopupConfiguration {
        /**
         * Public final fields, read directly instead of through getters.
         */
        public final boolean enablePopup;
        public final boolean enableLaunchingStatusPopup;
        public final boolean enableBanPopup;

        UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
            this.enablePopup = enablePopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            this.enableBanPopup = enableBanPopup;
        }
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * Each default holds for any setter not called; serverUrl and displayLanguageCode stay
         * null.
         */
        private String serverApiVersion = "v1";
        private String serverUrl;
        private String zoneType = "real";
        private String displayLanguageCode;
        private String pushType = "FCM";
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;

        /**
         * Package-private so games reach it through newBuilder.
         */
        Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        /**
         * Each setter returns this so calls chain, as in newBuilder(id, "1.0",
         * "GG").setZoneType("alpha").build().
         */
        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setServerApiVersion(String serverApiVersion) {
            this.serverApiVersion = serverApiVersion;
            return this;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * Master switch; the two kind flags keep their own values whether this is on or off.
         */
        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        public GamebaseConfiguration build() {
            // The builder stays usable; a second build after more setter calls yields a separate
            // configuration.
            return new GamebaseConfiguration(this);
        }
    }
}
