package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.analyticsimpl.LanguageStaticWrapper;
import com.pridalio.android.gamebase.analyticsimpl.LoggerStaticWrapper;
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import app.notification.NotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

import sdkdebug.DebugSettings;
import logging.LogLevel;

/**
 * <p> {@link Gamebase} provides the functions and classes to be used to use the Gamebase functions such as Authentication, Launching, Purchases, and Push services. </p>
 *
 * <p> It is the starting point of Gamebase and should be called first. </p>
 */
public final class Gamebase {
    /**
     * Initializes the Gamebase Core.
     *
     * @param activity      the activity
     * @param configuration the configuration
     * @param callback      the callback
     * @ingroup ActivityLifecycle
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        // All initialization goes through the GamebaseCore singleton. LaunchingInfo arrives
        // through the callback, not as a return value.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * <p> Provides the {@link Gamebase.Analytics} API class related to game data analytics. </p>
     *
     * @see Gamebase.Analytics
     * @ingroup gamedataanalytics
     */
    public static final class Analytics {
        /**
         * <p> Sets the game user data. </p>
         *
         * @param gameUserData the game user data 
         * @ingroup gamedataanalytics
         */
        public static void setGameUserData(@NonNull GameUserData gameUserData) {
            // Game user data is passed through to AnalyticsStaticWrapper.
            AnalyticsStaticWrapper.setGameUserData(gameUserData);
        }

        /**
         * <p> Traces the level up event. </p>
         *
         * @param levelUpData the level up data
         * @ingroup gamedataanalytics
         */
        public static void traceLevelUp(LevelUpData levelUpData) {
            // Level-up data has no @NonNull here, unlike setGameUserData.
            AnalyticsStaticWrapper.traceLevelUp(levelUpData);
        }
    }

    /**
     * <p> Provides the {@link Gamebase.Logger} API class to collect logs. </p>
     *
     * @see Gamebase.Logger
     * @ingroup toastlogger
     */
    public static final class Logger {
        /**
         * <p> **deprecated**. This method does nothing. </p>
         *
         * @param context  the context
         * @param callback the callback
         * @deprecated This method does nothing and no longer needs to be called.
         * @ingroup toastlogger
         */
        @Deprecated
        public static void initialize(@NonNull Context context, @NonNull GamebaseCallback callback) {
        }

        /**
         * <p> Initializes the logger with the settings. </p>
         *
         * <p> If you want to change the settings again, you can call this method directly. </p>
         *
         * @param context the context
         * @param configuration the configuration 
         * @ingroup toastlogger
         */
        public static void initialize(@NonNull Context context, @NonNull LoggerConfiguration configuration) {
            // Nothing here guards against repeat calls; every call reaches
            // LoggerStaticWrapper.initialize.
            LoggerStaticWrapper.initialize(context, configuration);
        }

        /**
         *
         * <p> Sets the user field. </p>
         *
         * <p> Sets the fields of the data type. </p>
         *
         * @param key   the item key
         * @param value the item value
         * @ingroup toastlogger
         */
        public static void setUserField(@NonNull String key, @NonNull Object value) {
            // User fields go through setUserField with the value typed as Object.
            LoggerStaticWrapper.setUserField(key, value);
        }

        /**
         * <p> Sets the logger listener. </p>
         *
         * @param loggerListener the logger listener 
         * @ingroup toastlogger
         */
        public static void setLoggerListener(@NonNull LoggerListener loggerListener) {
            LoggerStaticWrapper.setLoggerListener(loggerListener);
        }

        /**
         * <p> Reports the `Throwable` that occurred in the User's logic and app. </p>
         *
         * <p> The stacktrace of the `Throwable` will be reported to the Logger Server. </p>
         *
         * @param message   the message
         * @param throwable the throwable 
         * @ingroup toastlogger
         * @see #report(String, Throwable, Map)
         */
        public static void report(@NonNull String message, @NonNull Throwable throwable) {
            // Uses the same path as the three-argument report, with a null data map. logError
            // therefore has to cope with data being null.
            LoggerStaticWrapper.logError(message, throwable, null);
        }

        /**
         * <p> Reports the `Throwable` that occurred in the User's logic and app. </p>
         *
         * <p> The stacktrace of the `Throwable` will be reported to the Logger Server. </p>
         *
         * @param message   the message
         * @param throwable the throwable
         * @param data      the data 
         * @ingroup toastlogger
         * @see #report(String, Throwable)
         */
        public static void report(@NonNull String message, @NonNull Throwable throwable,
                                  Map<String, String> data) {
            // The data map may be null, since it has no @NonNull and the two-argument overload
            // passes null.
            LoggerStaticWrapper.logError(message, throwable, data);
        }

        /**
         * <p> Reports the fatal log </p>
         *
         * <p> A fatal log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @ingroup toastlogger
         * @see #fatal(String, Map)
         * @see #fatal(String, Object...)
         */
        public static void fatal(@NonNull String message) {
            // The text is sent as given. This overload never calls String.format, so '%' sequences
            // stay literal.
            LoggerStaticWrapper.log(LogLevel.FATAL, message);
        }

        /**
         * <p> Reports the fatal log. </p>
         *
         * <p> A fatal log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @param data    the data 
         * @ingroup toastlogger
         * @see #fatal(String)
         * @see #fatal(String, Object...)
         */
        public static void fatal(@NonNull String message, @NonNull Map<String, String> data) {
            // A Map<String, String> binds here rather than to the varargs overload, because
            // fixed-arity methods are tried first. A map typed otherwise, for example Map<String,
            // Object>, does not fit this signature. It falls through to the varargs form, where it
            // becomes a format argument and is not sent as data.
            LoggerStaticWrapper.log(LogLevel.FATAL, message, data);
        }

        /**
         * <p> Reports the fatal log. </p>
         *
         * <p> A fatal log will be sent to the Logger Server.
         *
         * @param format the format
         * @param args   the args 
         * @ingroup toastlogger
         * @see #fatal(String, Map)
         * @see #fatal(String)
         */
        public static void fatal(@NonNull String format, @NonNull Object... args) {
            // The text is built here with String.format before the logger sees it, using the
            // default locale. fatal("hp=%d", 5) sends "hp=5", and "%.1f" with 1.5 becomes "1,5"
            // under a German locale. A pattern that does not match its arguments throws
            // IllegalFormatException in the caller. This overload is reached only when something
            // follows the message. fatal("100%") binds to the one-argument form and is sent
            // unformatted.
            LoggerStaticWrapper.log(LogLevel.FATAL, String.format(format, args));
        }

        /**
         * <p> Reports the error log. </p>
         *
         * <p> An error log will be sent to the Logger Server. </p>
         *
         * @param message the message 
         * @ingroup toastlogger
         * @see #error(String, Map)
         * @see #error(String, Object...)
         */
        public static void error(@NonNull String message) {
            // The message is passed through unformatted, so a lone '%' is safe here but would
            // throw in the varargs form.
            LoggerStaticWrapper.log(LogLevel.ERROR, message);
        }

        /**
         * <p>Reports the error log. </p>
         *
         * <p> An error log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @param data    the data
         * @ingroup toastlogger
         * @see #error(String)
         * @see #error(String, Object...)
         */
        public static void error(@NonNull String message, @NonNull Map<String, String> data) {
            // A Map<String, String> selects this overload over error(String, Object...). Other map
            // types fall through to the varargs form and are formatted instead of sent as data.
            LoggerStaticWrapper.log(LogLevel.ERROR, message, data);
        }

        /**
         * <p> Reports the error log. </p>
         *
         * <p> An error log will be sent to the Logger Server. </p>
         *
         * @param format the format
         * @param args   the args 
         * @ingroup toastlogger
         * @see #error(String)
         * @see #error(String, Map)
         */
        public static void error(@NonNull String format, @NonNull Object... args) {
            // This overload is formatted eagerly with String.format in the default locale, as in
            // fatal(String, Object...). A pattern that does not match its arguments throws here.
            // error("x") with no further arguments goes to the one-argument form and is never
            // formatted.
            LoggerStaticWrapper.log(LogLevel.ERROR, String.format(format, args));
        }

        /**
         * <p> Reports the warning log. </p>
         *
         * <p> A warn log will be sent to the Logger Server. </p>
         *
         * @param message the message 
         * @ingroup toastlogger
         * @see #warn(String, Map)
         * @see #warn(String, Object...)
         */
        public static void warn(@NonNull String message) {
            // The message is not formatted; warn("50%") sends exactly "50%".
            LoggerStaticWrapper.log(LogLevel.WARN, message);
        }

        /**
         * <p> Reports the warning log. </p>
         *
         * <p> A warn log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @param data    the data 
         * @ingroup toastlogger
         * @see #warn(String)
         * @see #warn(String, Object...)
         */
        public static void warn(@NonNull String message, @NonNull Map<String, String> data) {
            // The data map picks this fixed-arity overload only when its static type is
            // Map<String, String>.
            LoggerStaticWrapper.log(LogLevel.WARN, message, data);
        }

        /**
         * <p> Reports the warning log. </p>
         *
         * <p> A warn log will be sent to the Logger Server. </p>
         *
         * @param format the format
         * @param args   the args 
         * @ingroup toastlogger
         * @see #warn(String)
         * @see #warn(String, Map)
         */
        public static void warn(@NonNull String format, @NonNull Object... args) {
            // The text is built with String.format before it is logged. warn("%d left", 3) sends
            // "3 left". A mismatched pattern throws IllegalFormatException from this call.
            LoggerStaticWrapper.log(LogLevel.WARN, String.format(format, args));
        }

        /**
         * <p> Reports the informational log. </p>
         *
         * <p> An info log will be sent to the Logger Server. </p>
         *
         * @param message the message 
         * @ingroup toastlogger
         * @see #info(String, Map)
         * @see #info(String, Object...)
         */
        public static void info(@NonNull String message) {
            // Literal text; no format expansion happens on this path.
            LoggerStaticWrapper.log(LogLevel.INFO, message);
        }

        /**
         * <p> Reports the informational log. </p>
         *
         * <p> An info log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @param data    the data 
         * @ingroup toastlogger
         * @see #info(String)
         * @see #info(String, Object...)
         */
        public static void info(@NonNull String message, @NonNull Map<String, String> data) {
            // The data map is handed on unchanged. Only a Map<String, String> lands here rather
            // than in the varargs overload.
            LoggerStaticWrapper.log(LogLevel.INFO, message, data);
        }

        /**
         * <p> Reports the informational log. </p>
         *
         * <p> An info log will be sent to the Logger Server. </p>
         *
         * @param format the format
         * @param args   the args 
         * @ingroup toastlogger
         * @see #info(String)
         * @see #info(String, Map)
         */
        public static void info(@NonNull String format, @NonNull Object... args) {
            // Formatting happens here, in the default locale, not in the logger. The result is
            // identical to calling info(String) with the already formatted text.
            LoggerStaticWrapper.log(LogLevel.INFO, String.format(format, args));
        }

        /**
         * <p> Reports the debug log. </p>
         *
         * <p> A debug log will be sent to the Logger Server. </p>
         *
         * @param message the message 
         * @ingroup toastlogger
         * @see #debug(String, Map)
         * @see #debug(String, Object...)
         */
        public static void debug(@NonNull String message) {
            // The message is sent unformatted at DEBUG level.
            LoggerStaticWrapper.log(LogLevel.DEBUG, message);
        }

        /**
         * <p> Reports the debug log. </p>
         *
         * <p> A debug log will be sent to the Logger Server. </p>
         *
         * @param message the message
         * @param data    the data 
         * @ingroup toastlogger
         * @see #debug(String)
         * @see #debug(String, Object...)
         */
        public static void debug(@NonNull String message, @NonNull Map<String, String> data) {
            // As with the other levels, the map is matched by static type. A map of any other key
            // or value type is treated as a format argument.
            LoggerStaticWrapper.log(LogLevel.DEBUG, message, data);
        }

        /**
         * <p> Reports the debug log. </p>
         *
         * <p> A debug log will be sent to the Logger Server. </p>
         *
         * @param format the format
         * @param args   the args 
         * @ingroup toastlogger
         * @see #debug(String)
         * @see #debug(String, Map)
         */
        public static void debug(@NonNull String format, @NonNull Object... args) {
            // Same eager String.format as the other varargs levels. debug("id=%s", (Object) null)
            // sends "id=null".
            LoggerStaticWrapper.log(LogLevel.DEBUG, String.format(format, args));
        }
    }

    /**
     * <p> Provides the {@link WebView} API class related to WebView. </p>
     *
     * @see WebView
     * @ingroup webview
     */
    public static final class WebView {
        /**
         * <p> Shows a URL with a WebView. </p>
         *
         * <p> You can also close the screen with {@link #closeWebView(Activity)}. </p>
         *
         * @param activity the activity
         * @param url      the url
         * @ingroup webview
         * @see #showWebView(Activity, String, GamebaseWebViewConfiguration)
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            // Every WebView overload ends in the six-argument form. This one passes null for the
            // configuration, both callbacks and the schema list.
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * <p> Shows a URL with a WebView, using the given configuration. </p>
         *
         * <p> You can also close the screen with {@link #closeWebView(Activity)}. </p>
         *
         * @param activity               the activity
         * @param url                    the url
         * @param gamebaseWebViewSetting the gamebase web view setting
         * @ingroup webview
         * @see #showWebView(Activity, String)
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url,
                                       @NonNull GamebaseWebViewConfiguration gamebaseWebViewSetting) {
            // Only the configuration is forwarded. Callbacks and schemas stay null, so the caller
            // receives no result from this overload.
            showWebView(activity, url, gamebaseWebViewSetting,
                    null, null, null);
        }

        /**
         * <p> Shows a URL with a WebView, using the given configuration, callbacks and schemas. </p>
         *
         * <p> You can also close the screen with {@link #closeWebView(Activity)}. </p>
         *
         * @param activity               the activity
         * @param url                    the url
         * @param gamebaseWebViewSetting the gamebase web view setting
         * @param callback               the callback
         * @param schemas                the schemas
         * @param dataCallback           the data callback 
         * @ingroup webview
         */
        public static void showWebView(@NonNull Activity activity,
                                       @NonNull String url,
                                       GamebaseWebViewConfiguration gamebaseWebViewSetting,
                                       GamebaseCallback callback,
                                       List<String> schemas,
                                       GamebaseDataCallback<String> dataCallback) {
            // This is the single entry into GamebaseCoreWebViewStaticWrapper for showing a page.
            // Configuration, callbacks and schemas may each be null here, even though the
            // three-argument overload marks its configuration @NonNull.
            GamebaseCoreWebViewStaticWrapper
                    .showWebView(activity, url, gamebaseWebViewSetting, callback, schemas,
                            dataCallback);
        }

        /**
         * <p> Closes the WebView. </p>
         *
         * @param activity the activity 
         * @ingroup webview
         */
        public static void closeWebView(@NonNull Activity activity) {
            // Closing goes through the same wrapper used to show the WebView.
            GamebaseCoreWebViewStaticWrapper.closeWebView(activity);
        }

        /**
         * <p> Shows a URL in an external browser.</p>
         *
         * @param activity the activity
         * @param weblink  the weblink 
         * @ingroup webview
         */
        public static void openWebBrowser(@NonNull Activity activity, @NonNull String weblink) {
            // Goes through the WebView wrapper but opens the link in an external browser, not the
            // in-app view.
            GamebaseCoreWebViewStaticWrapper.openWebBrowser(activity, weblink);
        }
    }

    /**
     * <p> The {@link Community} class provides the features to operate a boards and a notice with Gamebase.</p>
     *
     * @see Community
     */
    public static final class Community {
        /**
         * <p> Opens the community channel. </p>
         *
         * <p>Provide community channel-related settings with {@link CommunityConfiguration}.</p>
         *
         * @param activity      the activity
         * @param configuration the configuration
         * @param listener      the listener
         */
        public static void openCommunity(@NonNull Activity activity, @NonNull CommunityConfiguration configuration,
                                         GamebaseCallback listener) {
            CommunityStaticWrapper.openCommunity(activity, configuration, listener);
        }

    }

    /**
     * <p> The {@link Contact} class provides the features to provide contact-related information with Gamebase.</p>
     *
     * @see Contact
     */
    public static final class Contact {
        /**
         * <p> Gets the contact URL. </p>
         *
         * @param listener the gamebase data callback of data type `String` 
         * @ingroup contact
         * @see #requestContactURL(ContactConfiguration, GamebaseDataCallback)
         */
        public static void requestContactURL(@NonNull GamebaseDataCallback<String> listener) {
            // Passes a null configuration, the same call the two-argument overload makes with a
            // real one.
            ContactStaticWrapper.requestContactUrl(null, listener);
        }

        /**
         * <p> Gets the contact URL. </p>
         *
         * @param listener      the listener
         * @param configuration the configuration of data type `ContactConfiguration`. 
         * @ingroup contact
         * @see #requestContactURL(GamebaseDataCallback)
         */
        public static void requestContactURL(@NonNull ContactConfiguration configuration,
                                             @NonNull GamebaseDataCallback<String> listener) {
            // The configuration is forwarded as given; the URL comes back only through the
            // listener.
            ContactStaticWrapper.requestContactUrl(configuration, listener);
        }

        /**
         * <p> Opens a Contact web view. </p>
         *
         * @param activity the activity
         * @param listener the listener 
         * @ingroup contact
         * @see #openContact(Activity, ContactConfiguration, GamebaseCallback)
         */
        public static void openContact(@NonNull Activity activity, GamebaseCallback listener) {
            // Opens the contact view with a null configuration; the listener may also be null.
            ContactStaticWrapper.openContact(activity, null, listener);
        }

        /**
         * <p> Opens a Contact web view. </p>
         *
         * @param activity      the activity
         * @param listener      the listener
         * @param configuration the configuration 
         * @ingroup contact
         * @see #openContact(Activity, GamebaseCallback)
         */
        public static void openContact(@NonNull Activity activity,
                                       @NonNull ContactConfiguration configuration, GamebaseCallback listener) {
            // Same wrapper call as the two-argument form, with the caller's configuration.
            ContactStaticWrapper.openContact(activity, configuration, listener);
        }
    }

    /**
     * <p> The {@link Gamebase.Network} class provides network-related functions in the Gamebase plugin.</p>
     *
     * @see Gamebase.Network
     * @ingroup network
     */
    public static final class Network {
        /**
         * <p> Gets the information of the Network connection status. </p>
         *
         * @return the boolean 
         * @ingroup network
         * @see #getType()
         * @see #getTypeName()
         */
        public static boolean isConnected() {
            // Read from the NetworkStatusManager singleton, as are getType and getTypeName.
            return NetworkStatusManager.getInstance().isNetworkConnected();
        }

        /**
         * <p> Gets the type of network connection. </p>
         *
         * @return the type 
         * @ingroup network
         * @see #isConnected()
         * @see #getTypeName()
         */
        public static int getType() {
            // The type is returned as an int from NetworkStatusManager.
            return NetworkStatusManager.getInstance().getNetworkType();
        }

        /**
         * <p> Gets the service name of network connection. </p>
         *
         * @return the type name 
         * @ingroup network
         * @see #isConnected()
         * @see #getType()
         */
        public static String getTypeName() {
            return NetworkStatusManager.getInstance().getNetworkName();
        }
    }

    /**
     * <p> The {@link ImageNotice} class provides the featues that is required to operate a image announcement with Gamebase.</p>
     *
     * @see ImageNotice
     */
    public static final class ImageNotice {
        /**
         * <p> Opens the configured image notice window. </p>
         *
         * @param activity the activity
         * @param listener the listener 
         * @ingroup imagenotice
         * @see #showImageNotices(Activity, ImageNoticeConfiguration, GamebaseCallback, GamebaseDataCallback)
         */
        public static void showImageNotices(@NonNull Activity activity, GamebaseCallback listener) {
            // Passes null for both the configuration and the data listener, so only the plain
            // callback is reported.
            showImageNotices(activity, null, listener, null);
        }

        /**
         * <p> Opens the image notice window. </p>
         *
         * @param activity      the activity
         * @param configuration the configuration
         * @param listener      the listener
         * @param dataListener  the data listener 
         * @ingroup imagenotice
         */
        public static void showImageNotices(@NonNull Activity activity,
                                            ImageNoticeConfiguration configuration,
                                            GamebaseCallback listener,
                                            GamebaseDataCallback<String> dataListener) {
            // Configuration, listener and data listener may each be null. The public name
            // showImageNotices maps to the wrapper's requestImageNotices.
            ImageNoticeStaticWrapper
                    .requestImageNotices(activity, configuration, listener, dataListener);
        }

        /**
         * <p> Closes the image notices. </p>
         *
         * @param activity the activity 
         * @ingroup imagenotice
         */
        public static void closeImageNotices(Activity activity) {
            // Closes through the same wrapper that opened the notices.
            ImageNoticeStaticWrapper.closeImageNotices(activity);
        }
    }

    /**
     * <p> Gamebase provides the {@link Gamebase.Push} API class for the process of receiving push notifications.</p>
     *
     * @see Gamebase.Push
     * @ingroup pushservice
     */
    public static final class Push {
        /**
         * <p> Registers push-related {@link PushConfiguration}
         * to receive push notifications. </p>
         *
         * @param activity    the activity
         * @param pushSetting the push setting
         * @param callback    the callback 
         * @ingroup pushservice
         * @see #registerPush(Activity, PushConfiguration, NotificationOptions, GamebaseCallback)
         */
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration pushSetting,
                                        @NonNull GamebaseCallback callback) {
            // Same as the four-argument form, but without notification options.
            GamebaseCorePushStaticWrapper.registerPush(activity, pushSetting, callback);
        }

        /**
         * <p> Registers push-related {@link PushConfiguration} together with
         * {@link NotificationOptions} to configure the received push notification. </p>
         *
         * @param activity            the activity
         * @param pushSetting         the push setting
         * @param notificationOptions the notification options
         * @param callback            the callback 
         * @ingroup pushservice
         * @see #registerPush(Activity, PushConfiguration, GamebaseCallback)
         */
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration pushSetting,
                                        @NonNull NotificationOptions notificationOptions,
                                        @NonNull GamebaseCallback callback) {
            // Notification options are passed alongside the push configuration.
            // getNotificationOptions later reads them back through the same wrapper.
            GamebaseCorePushStaticWrapper.registerPushWithOptions(activity, pushSetting, notificationOptions, callback);
        }

        /**
         * <p> Queries whether notifications are allowed. </p>
         *
         * @param context  the context
         * @param callback the callback 
         * @ingroup pushservice
         * @see #getNotificationOptions(Context)
         */
        public static void queryNotificationAllowed(@NonNull Context context,
                                                    @NonNull GamebaseDataCallback<Boolean> callback) {
            // The public name queryNotificationAllowed maps to the wrapper's queryPushEnabled; the
            // answer is a Boolean delivered through the callback.
            GamebaseCorePushStaticWrapper.queryPushEnabled(context, callback);
        }

        /**
         * <p> Queries the status of the push preference. </p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup pushservice
         * @see #queryTokenInfo(Activity, GamebaseDataCallback)
         */
        public static void queryPush(@NonNull Activity activity, @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            // The current push configuration comes back through the callback.
            GamebaseCorePushStaticWrapper.requestPushConfiguration(activity, callback);
        }

        /**
         * <p> Queries the detailed information on the current push token. </p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup pushservice
         * @see #queryPush(Activity, GamebaseDataCallback)
         */
        public static void queryTokenInfo(@NonNull Activity activity, @NonNull GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            // Token details are delivered asynchronously through the callback.
            GamebaseCorePushStaticWrapper.getPushTokenInfo(activity, callback);
        }

        /**
         * <p> Retrieves the push notification options.
         * <p>
         * These are the options set through {@link #registerPush(Activity, PushConfiguration , NotificationOptions, GamebaseCallback)}.
         *
         * @param context the context
         * @return the notification options
         * @ingroup pushservice
         * @see #queryTokenInfo(Activity, GamebaseDataCallback)
         */
        public static NotificationOptions getNotificationOptions(@NonNull Context context) {
            // Returns synchronously, unlike the query methods in this class, which answer through
            // callbacks.
            return GamebaseCorePushStaticWrapper.getNotificationOptions(context);
        }


    }

    /**
     * <p> The {@link Gamebase.Purchase} class provides the IAP API. </p>
     *
     * @see Gamebase.Purchase
     * @ingroup iap
     */
    public static final class Purchase {
        /**
         * <p>Gets the list of products sold on the IAP Console.</p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup inapppurchase
         */
        public static void requestItemListAtIAPConsole(@NonNull Activity activity,
                                                       @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCorePurchaseStaticWrapper.getConsumableItems(activity, callback);
        }

        /**
         * <p> Gets the list of purchased products that are not consumed yet, with the default configuration.</p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup inapppurchase
         * @see #requestItemListOfNotConsumed(Activity, PurchasableConfiguration , GamebaseDataCallback)
         * @see #requestActivatedPurchases(Activity, GamebaseDataCallback)
         */
        @Deprecated
        public static void requestItemListOfNotConsumed(@NonNull Activity activity,
                                                        @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Builds a fresh default configuration on every call, without setAllStores. It goes
            // through the public configuration overload, so both forms share one wrapper call.
            Gamebase.Purchase.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), callback);
        }

        /**
         * <p> Gets the list of purchased products that are not consumed yet. </p>
         *
         * @param activity      the activity
         * @param configuration the configuration
         * @param callback      the callback 
         * @ingroup inapppurchase
         * @see #requestItemListOfNotConsumed(Activity, GamebaseDataCallback)
         * @see #requestActivatedPurchases(Activity, GamebaseDataCallback)
         */
        public static void requestItemListOfNotConsumed(@NonNull Activity activity,
                                                        @NonNull PurchasableConfiguration configuration,
                                                        @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCorePurchaseStaticWrapper.getConsumableReceipts(activity, configuration, callback);
        }

        /**
         * <p> Gets the list of purchasable products.</p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup inapppurchase
         */
        public static void requestItemListPurchasable(@NonNull Activity activity,
                                                      @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCorePurchaseStaticWrapper.getPurchasableItems(activity, callback);
        }

        /**
         * <p> Gets the receipts of the activated purchases. </p>
         *
         * @param activity      the activity
         * @param configuration the configuration
         * @param callback      the callback 
         * @ingroup inapppurchase
         */
        public static void requestActivatedPurchases(@NonNull Activity activity,
                                                     @NonNull PurchasableConfiguration configuration,
                                                     @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCorePurchaseStaticWrapper.getReceiptsByConfiguration(activity, configuration, callback);
        }

        /**
         * <p> Gets the receipts of the activated purchases of all stores. </p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup inapppurchase
         * @see #requestActivatedPurchases(Activity, PurchasableConfiguration, GamebaseDataCallback)
         */
        @Deprecated
        public static void requestActivatedPurchases(@NonNull Activity activity,
                                                     @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // This default turns on all stores explicitly. The deprecated
            // requestItemListOfNotConsumed uses the builder default instead. A caller moving to
            // the configuration overload must call setAllStores(true) to keep the same scope.
            Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), callback);
        }

        /**
         * <p> Requests the purchase of an item. </p>
         *
         * @param activity the activity
         * @param itemKey  the item key
         * @param callback the callback 
         * @ingroup inapppurchase
         */
        public static void requestPurchase(@NonNull Activity activity,
                                           @NonNull String itemKey,
                                           @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // Item-key purchase with no transaction id; the receipt arrives through the callback.
            GamebaseCorePurchaseStaticWrapper.getReceiptByProductId(activity, itemKey, callback);
        }

        /**
         * <p> Requests the purchase of an item. </p>
         *
         * @param activity      the activity
         * @param itemKey       the item key
         * @param transactionId the transaction id
         * @param callback      the callback 
         * @ingroup inapppurchase
         */
        public static void requestPurchase(@NonNull Activity activity,
                                           @NonNull String itemKey,
                                           @NonNull String transactionId,
                                           @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // Both the item key and the transaction id are Strings here. The compiler cannot catch
            // them being passed in the wrong order.
            GamebaseCorePurchaseStaticWrapper.getReceiptByProductAndOrderId(activity, itemKey, transactionId, callback);
        }

        /**
         * <p> Requests the purchase of an item. </p>
         * @param activity the activity
         * @param transactionId the transaction id
         * @param callback the callback
         */
        public static void requestPurchase(@NonNull Activity activity,
                                           long transactionId,
                                           @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // This overload is picked when the second argument is a long.
            // requestPurchase(activity, 42L, cb) is treated as a transaction id with no item key.
            // requestPurchase(activity, "42", cb) is treated as an item key.
            GamebaseCorePurchaseStaticWrapper.getReceiptByTransactionId(activity, transactionId, callback);
        }

        /**
         * <p> Retries the dirty transaction remaining in Gamebase.</p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup inapppurchase
         * @deprecated This method should no longer be used.
         */
        @Deprecated
        public static void requestRetryTransaction(@NonNull Activity activity,
                                                   @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseCorePurchaseStaticWrapper.retryTransaction(activity, callback);
        }

        /**
         * <p> Returns the active subscription status.</p>
         *
         * @param activity the activity
         * @param configuration the configuration
         * @param callback the callback
         */
        public static void requestSubscriptionsStatus(@NonNull Activity activity,
                                                      @NonNull PurchasableConfiguration configuration,
                                                      @NonNull GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
            GamebaseCorePurchaseStaticWrapper.getSubscriptionStatuses(activity, configuration, callback);
        }

        /**
         * **Deprecated**.
         * Gets the store code.
         *
         * @return the store code 
         * @ingroup inapppurchase
         * @deprecated This method should no longer be used.
         */
        @Deprecated
        public static String getStoreCode() {
            // Reads the store code from the GamebaseSystemInfo singleton that setStoreCode writes.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * **Deprecated**.
         * Sets the store code.
         *
         * @param storeCode the store code 
         * @ingroup inapppurchase
         * @deprecated This method should no longer be used.
         */
        @Deprecated
        public static void setStoreCode(String storeCode) {
            // Writes into the GamebaseSystemInfo singleton, the same object getStoreCode reads
            // from. The value is shared, not held per call.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }
    }

    /**
     * <p> The {@link Gamebase.Launching} class provides the launching status and information of the game.</p>
     *
     * @see Gamebase.Launching
     */
    public static final class Launching {
        /**
         * <p> Gets Launching status </p>
         *
         * @return the launching status 
         */
        public static int getLaunchingStatus() {
            // The status comes from GamebaseLaunchingManager as an int code.
            return GamebaseLaunchingManager.getInstance().getLaunchingStatusCode();
        }

        /**
         * gets Launching Informations.
         *
         * @return Launching Information 
         * @ingroup basic
         */
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseLaunchingManager.getInstance().getLaunchingInfo();
        }
    }

    /**
     * <p> The {@link Gamebase.Util} class provides the functionality of the most basic Gamebase Plugin API.</p>
     *
     * @see Gamebase.Util
     */
    public static final class Util {
        /**
         * <p> Shows the toast. </p>
         *
         * @param context  the context
         * @param msg      the msg
         * @param duration the duration 
         */
        public static void showToast(@NonNull Context context, @NonNull String msg, int duration) {
            SimpleToast.showToast(context, msg, duration);
        }

        /**
         * <p> Shows the alert. </p>
         *
         * @param context  the context
         * @param title    the title
         * @param msg      the msg 
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String msg) {
            // Both showAlert overloads pass the same trailing false; only the click listener
            // differs.
            SimpleAlertDialog.show(context, title, msg, null, false);
        }

        /**
         * <p> Shows the alert. </p>
         *
         * @param context       the context
         * @param title         the title
         * @param msg           the msg
         * @param clickListener the click listener 
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String msg, DialogInterface.OnClickListener clickListener) {
            // The click listener may be null; the three-argument overload passes null.
            SimpleAlertDialog.show(context, title, msg, clickListener, false);
        }

        /**
         * Checks whether the permissions are granted.
         *
         * @param context     the context
         * @param permissions the permissions
         * @return the boolean 
         */
        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        /**
         * <p> Requests Permissions. </p>
         *
         * @param context            the context
         * @param permissions        the permissions
         * @param permissionListener the listener 
         */
        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, final PermissionsUtil.PermissionListener permissionListener) {
            PermissionsUtil.requestPermissions(context, permissions, permissionListener);
        }

    }

    /**
     * <p> The {@link Terms} class provides features to show or update terms. </p>
     *
     * @see Terms
     */
    public static final class Terms {
        /**
         * <p> Queries the terms. </p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup terms
         */
        public static void queryTerms(@NonNull Activity activity, @NonNull GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            // The query result arrives only through the callback.
            GamebaseCoreTermsStaticWrapper.queryTerms(activity, callback);
        }

        /**
         * <p> Opens the terms view. </p>
         *
         * @param activity the activity
         * @param callback the callback 
         * @ingroup terms
         * @see #showTermsView(Activity, GamebaseTermsConfiguration, GamebaseDataCallback)
         */
        public static void showTermsView(@NonNull Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback) {
            // Opens the terms view with a null configuration.
            GamebaseCoreTermsStaticWrapper.openTerms(activity, null, callback);
        }

        /**
         * <p> Opens the terms view. </p>
         *
         * @param activity      the activity
         * @param configuration the configuration
         * @param callback      the callback 
         * @ingroup terms
         * @see #showTermsView(Activity, GamebaseDataCallback)
         */
        public static void showTermsView(@NonNull Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
            // The configuration may be null; the one-argument form passes null.
            GamebaseCoreTermsStaticWrapper.openTerms(activity, configuration, callback);
        }

        /**
         * <p> Updates the terms. </p>
         *
         * @param activity      the activity
         * @param configuration the configuration 
         * @param callback      the callback
         * @ingroup terms
         */
        public static void updateTerms(@NonNull Activity activity, @NonNull GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
            // The result is reported through a plain GamebaseCallback, with no data.
            GamebaseCoreTermsStaticWrapper.updateTerms(activity, configuration, callback);
        }

        /**
         * <p> Gets whether the terms view is showing. </p>
         *
         * @return the boolean 
         * @ingroup terms
         */
        public static boolean isShowingTermsView() {
            GamebaseTerms terms = GamebaseCore.getInstance().getTerms();
            return terms != null && terms.isTermsViewShown();
        }
    }

    /**
     * <p> Provides the {@link TemporaryWithdrawal} API class. </p>
     *
     * @see TemporaryWithdrawal
     * @ingroup users
     */
    public static final class TemporaryWithdrawal {
        /**
         * <p> Withdraws immediately, the same as {@link Gamebase#withdraw(Activity, GamebaseCallback)}.</p>
         *
         * @param activity the activity
         * @param callback the callback
         * @ingroup temporarywithdrawal
         * @see #requestWithdrawal(Activity, GamebaseDataCallback)
         */
        public static void withdrawImmediately(@NonNull Activity activity, GamebaseCallback callback) {
            // Makes the same call as Gamebase.withdraw, not the temporary withdrawal request
            // below.
            Gamebase.withdraw(activity, callback);
        }

        /**
         * <p> Request a temporary user withdrawal.</p>
         *
         * @param activity the activity
         * @param callback the callback
         * @ingroup temporarywithdrawal
         * @see #cancelWithdrawal(Activity, GamebaseCallback)
         */
        public static void requestWithdrawal(@NonNull Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            AuthStaticWrapper.requestTemporaryWithdrawal(callback);
        }

        /**
         * <p> Cancel the temporary withdrawal.</p>
         *
         * @param listener the listener
         * @ingroup temporarywithdrawal
         * @see #requestWithdrawal(Activity, GamebaseDataCallback)
         */
        public static void cancelWithdrawal(@NonNull Activity activity, GamebaseCallback listener) {
            AuthStaticWrapper.cancelTemporaryWithdrawal(listener);
        }
    }

    /**
     * <p> Returns whether Gamebase has been initialized. </p>
     */
    public static boolean isInitialized() {
        // Reads the state of the same GamebaseCore singleton that initialize drives.
        return GamebaseCore.getInstance().isInitialized();
    }

    public static boolean isSuccess(GamebaseException ex) {
        // Delegates to GamebaseError.isSuccess.
        return GamebaseError.isSuccess(ex);
    }

    /**
     * @deprecated This method does nothing.
     */
    @Deprecated
    public static void activeApp(Context context) {
    }

    public static boolean isDebugMode() {
        // Reads only the SettingStaticWrapper copy of the flag. A change made directly through
        // DebugSettings is not seen here.
        return SettingStaticWrapper.isEnabled();
    }

    public static void setDebugMode(boolean enabled) {
        // The debug flag is kept in two places. isDebugMode reads only SettingStaticWrapper, while
        // DebugSettings holds a second copy. Both must be set together, or the getter and the SDK
        // debug settings disagree.
        SettingStaticWrapper.setEnabled(enabled);
        DebugSettings.setDebugMode(enabled);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the host activity's result unchanged to the GamebaseCore singleton.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    public static void setDisplayLanguageCode(@NonNull String languageCode) {
        // The display language is stored by LanguageStaticWrapper, the source
        // getDisplayLanguageCode reads.
        LanguageStaticWrapper.setDisplayLanguage(languageCode);
    }

    public static String getDisplayLanguageCode() {
        return LanguageStaticWrapper.getDisplayLanguage();
    }

    public static String getDeviceLanguageCode() {
        // Reads GamebaseSystemInfo, a separate source from the display language set through
        // setDisplayLanguageCode.
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public static String getCountryCode() {
        // Each country code has its own GamebaseSystemInfo getter, so callers choose the source
        // explicitly.
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    public static String getCountryCodeOfUSIM() {
        // The USIM-based country code is read separately from the device and general codes.
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCodeOfDevice() {
        // The device-based country code comes from its own getter, apart from the USIM value.
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static String getCarrierCode() {
        // The carrier code and carrier name are read by separate getters on the same singleton.
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * <p> Adds a Gamebase event handler. </p>
     *
     * @param gamebaseEventHandler the event handler
     * @ingroup basic
     */
    public static void addEventHandler(GamebaseEventHandler gamebaseEventHandler) {
        // Registration is static and process-wide. Nothing here removes a handler when the
        // activity that added it finishes.
        GamebaseEventHandlerManager.addHandler(gamebaseEventHandler);
    }

    /**
     * <p> Removes the Gamebase event handler. </p>
     *
     * @param gamebaseEventHandler the event handler
     * @ingroup basic
     */
    public static void removeEventHandler(GamebaseEventHandler gamebaseEventHandler) {
        // Removes only the given handler; other registrations stay.
        GamebaseEventHandlerManager.removeHandler(gamebaseEventHandler);
    }

    /**
     * <p> Removes all Gamebase event handlers. </p>
     *
     * @ingroup basic
     */
    public static void removeAllEventHandler() {
        // Clears every handler, including ones added by other parts of the app.
        GamebaseEventHandlerManager.clearHandlers();

    }

    /**
     * Whether using the SandBox server.
     *
     * @return the boolean 
     */
    public static boolean isSandbox() {
        // The sandbox flag is read from GamebaseLaunchingManager.
        return GamebaseLaunchingManager.getInstance().isSandbox();
    }

    /**
     * <p> Adds an {@link Observer}. </p>
     */
    public static void addObserver(Observer observer) {
        // Observers are held by the ObserverManager.INSTANCE singleton, shared across the process.
        ObserverManager.INSTANCE.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        // Removes one observer from the shared ObserverManager.
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void removeAllObserver() {
        // Drops all observers at once, whoever added them.
        ObserverManager.INSTANCE.clearObservers();
    }

    public static void addServerPushEvent(ServerPushEvent event) {
        // Server push events are held by the ServerPushBus singleton.
        ServerPushBus.getInstance().add(event);
    }

    public static void removeServerPushEvent(ServerPushEvent event) {
        // Removes the given event from the shared bus.
        ServerPushBus.getInstance().remove(event);
    }

    public static void removeAllServerPushEvent() {
        // Empties the whole bus, including events registered elsewhere.
        ServerPushBus.getInstance().removeAll();
    }

    /**
     * <p> Logs in with the given provider. </p>
     */
    public static void login(@NonNull Activity activity, String provider, GamebaseDataCallback<AuthToken> callback) {
        // Passes a null configuration to the four-argument overload. A bare null as the second
        // argument of a three-argument login call does not compile. Both this String overload and
        // the Map credential overload accept null, so the argument must be cast to pick one.
        login(activity, provider, null, callback);
    }

    public static void login(@NonNull Activity activity, String provider, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        // The provider name and an optional configuration map go to AuthStaticWrapper.
        AuthStaticWrapper.login(activity, provider, configuration, callback);
    }

    /**
     * This overload is chosen whenever the second argument is statically a Map. The credential map
     * takes the place of both the provider name and the configuration.
     */
    public static void login(@NonNull Activity activity, @NonNull Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.loginWithCredentialInfo(activity, credentialInfo, callback);
    }

    public static void changeLogin(@NonNull Activity activity, @NonNull ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback) {
        // Logs in using a ForcingMappingTicket instead of a provider name.
        AuthStaticWrapper.changeLogin(activity, forcingMappingTicket, callback);
    }

    public static void loginForLastLoggedInProvider(@NonNull Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // Passes a null configuration straight to the wrapper instead of going through the
        // three-argument overload.
        AuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void loginForLastLoggedInProvider(@NonNull Activity activity, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        // The configuration may be null, as the two-argument form shows.
        AuthStaticWrapper.loginForLastLoggedInProvider(activity, configuration, callback);
    }

    /**
     * Delegates with a null configuration. As with login, a literal null provider is ambiguous
     * against the Map credential overload and needs a cast.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String provider, GamebaseDataCallback<AuthToken> callback) {
        addMapping(activity, provider, null, callback);
    }

    public static void addMapping(@NonNull Activity activity, @NonNull String provider, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        // Configuration may be null; the three-argument overload passes null.
        AuthStaticWrapper.addMapping(activity, provider, configuration, callback);
    }

    /**
     * Selected when the second argument is a Map. No separate provider name or configuration is
     * passed on this path.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingByCredential(activity, credentialInfo, callback);
    }

    public static void removeMapping(@NonNull Activity activity, @NonNull String provider, GamebaseCallback callback) {
        // Removal reports only through a plain GamebaseCallback.
        AuthStaticWrapper.removeMapping(activity, provider, callback);
    }

    public static void addMappingForcibly(@NonNull Activity activity, @NonNull ForcingMappingTicket forcingMappingTicket, GamebaseDataCallback<AuthToken> callback) {
        // The ticket form of forced mapping; it carries no separate key or provider.
        AuthStaticWrapper.addMappingForciblyWithTicket(activity, forcingMappingTicket, callback);
    }

    /**
     * This call is the five-argument form with a null configuration. Key and provider are both
     * Strings, so swapping them still compiles and only fails at run time.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String forcingMappingKey, @NonNull String provider, GamebaseDataCallback<AuthToken> callback) {
        addMappingForcibly(activity, forcingMappingKey, provider, null, callback);
    }

    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String forcingMappingKey, @NonNull String provider, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        // Configuration may be null; the four-argument String overload passes null.
        AuthStaticWrapper.addMappingForciblyWithProvider(activity, provider, forcingMappingKey, configuration, callback);
    }

    /**
     * In this overload the forcing-mapping key comes after the credential map. In the String
     * overloads it comes before the provider. Check the argument order by hand when switching
     * between forms.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull Map<String, Object> credentialInfo, @NonNull String forcingMappingKey, GamebaseDataCallback<AuthToken> callback) {
        AuthStaticWrapper.addMappingForciblyByKey(activity, credentialInfo, forcingMappingKey, callback);
    }

    public static void withdraw(@NonNull Activity activity, GamebaseCallback callback) {
        // TemporaryWithdrawal.withdrawImmediately also ends here.
        AuthStaticWrapper.withdraw(activity, callback);
    }

    public static String getUserID() {
        // Read from AuthStaticWrapper.
        return AuthStaticWrapper.getUserID();
    }

    public static String getAccessToken() {
        // Returns the Gamebase access token held by AuthStaticWrapper.
        return AuthStaticWrapper.getAccessToken();
    }

    public static String getAuthProviderUserID(@NonNull String providerName) {
        // Per-provider values are looked up by the given provider name.
        return AuthStaticWrapper.getAuthProviderUserID(providerName);
    }

    public static String getAuthProviderAccessToken(@NonNull String providerName) {
        return AuthStaticWrapper.getAuthProviderAccessToken(providerName);
    }

    public static AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        return AuthStaticWrapper.getAuthProviderProfile(providerName);
    }

    public static BanInfo getBanInfo() {
        return AuthStaticWrapper.getBanInfo();
    }

    public static List<String> getAuthMappingList() {
        // The mapping list comes from AuthStaticWrapper as a List of provider names.
        return AuthStaticWrapper.getAuthMappingList();
    }

    public static String getLastLoggedInProvider() {
        return AuthStaticWrapper.getLastLoggedInProvider();
    }

    public static void logout(@NonNull Activity activity, GamebaseCallback callback) {
        // Logout result is reported through the callback.
        AuthStaticWrapper.logout(activity, callback);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        // Transfer-account operations take no activity; results come only through the callback.
        AuthStaticWrapper.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        AuthStaticWrapper.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(@NonNull TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        // The renew configuration is required; the updated TransferAccountInfo comes back through
        // the callback.
        AuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(String transferKey, String pin, GamebaseDataCallback<AuthToken> callback) {
        // The transfer key and PIN are both Strings, so their order is not checked by the
        // compiler.
        AuthStaticWrapper.transferAccountWithIdPLogin(transferKey, pin, callback);
    }
}
