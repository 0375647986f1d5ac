/*
 * Plays one full run of the example game inside a JUnit test, so the SDK's own code runs without a
 * device. main runs the test through JUnitCore and turns the result into an exit code. play starts
 * both servers and writes the collector address into the package meta-data. It then pumps the main
 * looper until the activity reports that it has finished, or until 20 seconds pass. Each web view
 * the game starts is built and torn down here. The logs the collector received are printed before
 * the final assertion.
 */
package com.pridalio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;
import logcollector.LogCollector;

/**
 * Runs the example game on Robolectric, which stands in for the device: starts the game server and
 * log collector stand-ins on 127.0.0.1, starts the manifest's init provider as Android does at
 * process start, launches ExampleGameActivity and plays the player's part (opens the web view the
 * game asks for, then closes it).
 *
 *   mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * The same key goes to the collector and, through the intent, to the game's logger, so the
     * collector accepts the game's log.
     */
    private static final String LOGGER_APP_KEY = "example-logger";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
        }
        // Exit status is 0 only when every test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameServer server = new GameServer();
        String serverUrl = server.start();
        LogCollector collector = new LogCollector(0, LOGGER_APP_KEY);
        ExampleGameActivity.print("game server stand-in: " + serverUrl + ", log collector stand-in: " + collector.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The package info is edited in place, so the meta-data written next is what
            // CloudLogger.readCollectorUrl later reads through getApplicationInfo.
            ApplicationInfo appInfo = shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            // metaData is null when the manifest declares none; a fresh Bundle keeps the putString
            // below from failing.
            appInfo.metaData = appInfo.metaData != null ? appInfo.metaData : new Bundle();
            // This must be set before the game starts its logger, because CloudLogger.initialize
            // throws IllegalStateException when the address is absent.
            appInfo.metaData.putString("com.cynovio.android.logger.COLLECTOR_URL", collector.url());
            // If the manifest declares no provider with this authority, resolveContentProvider
            // returns null and provider.authority throws NullPointerException.
            ProviderInfo provider = app.getPackageManager().resolveContentProvider(
                    "com.pridalio.android.gamebase.gamebaseinitprovider", 0);
            Robolectric.setupContentProvider(GamebaseInitProvider.class, provider.authority);

            Intent intent = new Intent(app, ExampleGameActivity.class)
                    .putExtra(ExampleGameActivity.EXTRA_SERVER_URL, serverUrl)
                    .putExtra(ExampleGameActivity.EXTRA_LOGGER_APP_KEY, LOGGER_APP_KEY);
            // setup() drives create, start and resume, so onCreate has already called
            // Gamebase.initialize when this returns.
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
            // A wall-clock limit: if the game never finishes, the loop ends after 20 seconds and
            // the assertion below fails.
            long end = System.currentTimeMillis() + 20000;
            while (!game.isFinished() && System.currentTimeMillis() < end) {
                // Runs the work queued on the main thread, including callbacks posted through
                // runOnUiThread.
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric records started activities without creating them, so the web view
                // the game asks for is built here by hand.
                Intent started = shadowOf(game).getNextStartedActivity();
                if (started != null) {
                    ActivityController<WebViewActivity> webView =
                            Robolectric.buildActivity(WebViewActivity.class, started).setup();
                    ExampleGameActivity.print("web view loaded: "
                            + shadowOf(webView.get().getWebView()).getLastLoadedUrl() + "; the player closes it");
                    // Finishing the web view is what fires the game's close callback, which leads
                    // on to logout.
                    webView.get().finish();
                    webView.pause().stop().destroy();
                }
                // A short pause lets background threads make progress between passes over the
                // looper.
                Thread.sleep(5);
            }
            // getString throws JSONException when an entry lacks logLevel, body or projectName,
            // and that fails the test.
            for (JSONObject log : collector.logs(1, 0)) {
                ExampleGameActivity.print("log collector received: " + log.getString("logLevel") + " \""
                        + log.getString("body") + "\" for " + log.getString("projectName"));
            }
            // This checks isLoggedOut rather than isFinished, because a failed step also finishes
            // the game but leaves loggedOut false.
            assertTrue("the game did not finish", game.isLoggedOut());
        } finally {
            // The game server stays up until the process ends: the SDK keeps its WebSocket open.
            collector.stop();
        }
    }
}
