/*
 * Chains the game's steps through callbacks: each step starts the next one only when step reports
 * success, so the first failure stops the chain. The order is initialize, guest login, logger
 * setup with its listener, one info log, then the web view, and on close, logout. step also
 * records the two flags that the driving test polls through isFinished and isLoggedOut.
 */
package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

/**
 * The example game: initializes Gamebase against the game server named in its intent, logs in as
 * guest, prints the launching status, user id and access token, sends a log, shows a notice web
 * view and, when the player closes it, logs out. Each step is printed.
 */
public class ExampleGameActivity extends Activity {
    /**
     * ExampleGame fills in these extras when it builds the launch intent.
     */
    static final String EXTRA_SERVER_URL = "serverUrl";
    static final String EXTRA_LOGGER_APP_KEY = "loggerAppKey";
    static final String NOTICE_URL = "https://example.test/notice";

    private boolean finished;
    private boolean loggedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server URL comes from the intent and is null when the extra is missing.
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("example-game", "1.0.0", "GG")
                .setServerUrl(getIntent().getStringExtra(EXTRA_SERVER_URL))
                .build();
        Gamebase.initialize(this, configuration, (launchingInfo, error) -> {
            if (step("initialize", error)) {
                print("launching status: " + Gamebase.Launching.getLaunchingStatus());
                Gamebase.login(this, "guest", (authToken, loginError) -> {
                    if (step("login as guest", loginError)) {
                        print("user id: " + Gamebase.getUserID());
                        print("access token: " + Gamebase.getAccessToken());
                        sendLog();
                    }
                });
            }
        });
    }

    private void sendLog() {
        Gamebase.Logger.initialize(this, LoggerConfiguration
                .newBuilder(getIntent().getStringExtra(EXTRA_LOGGER_APP_KEY))
                .setEnableCrashReporter(false)
                .build());
        // The listener is set before the log is sent, so the result of that log reaches it.
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry log) {
                print("log sent: " + log.getLogLevel() + " \"" + log.getLogMessage() + "\"");
                // runOnUiThread moves showNotice to the main thread, whatever thread this callback
                // runs on.
                runOnUiThread(ExampleGameActivity.this::showNotice);
            }

            @Override
            public void onError(LogEntry log, GamebaseException exception) {
                // A send failure ends the game through step. onSave and onFilter end nothing, so
                // after them the test waits out its time limit.
                step("send a log", exception);
            }

            @Override
            public void onSave(LogEntry log) {
            }

            @Override
            public void onFilter(LogEntry log, LogFilter filter) {
            }
        });
        Gamebase.Logger.info("Guest " + Gamebase.getUserID() + " entered the game");
    }

    private void showNotice() {
        print("show web view: " + NOTICE_URL);
        Gamebase.WebView.showWebView(this, NOTICE_URL, null, closeError -> {
            if (step("web view closed", closeError)) {
                // The logout result goes through step under the name "logout", the only name that
                // can set loggedOut.
                Gamebase.logout(this, logoutError -> step("logout", logoutError));
            }
        }, null, null);
    }

    /** Prints the step's result; a failure ends the game. Returns true when the step succeeded. */
    private boolean step(String name, GamebaseException error) {
        print(name + ": " + (error == null ? "ok" : "failed " + error.getCode() + " " + error.getMessage()));
        // Each call overwrites both flags. A successful "login as guest" gives loggedOut false and
        // finished false; a successful "logout" gives both true; any error gives finished true and
        // loggedOut false.
        loggedOut = error == null && "logout".equals(name);
        finished = error != null || loggedOut;
        return error == null;
    }

    boolean isFinished() {
        return finished;
    }

    boolean isLoggedOut() {
        return loggedOut;
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
