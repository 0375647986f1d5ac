/*
 * Each send first writes the event, by Java serialization, to a file with a random name under
 * files/push-analytics. It then reads the file back and posts the event's JSON. Both happen in one
 * task on a single worker thread, which also runs sendPending's pass over every file in the
 * directory. A file is deleted on a 2xx answer or when it cannot be turned back into an event.
 * Network failures and other statuses leave the file in place for the next sendPending.
 */
package transfer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsEvent;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import settings.PushSettings;

/**
 * Sends analytics events to the push analytics server (POST {server}/analytics/{appKey}?zone=...). Each
 * event is first written to a file of its own and deleted once the server took it, so events that could
 * not be sent are sent again by {@link #sendPending()}.
 */
public class AnalyticsTransfer {
    private static final String TAG = "AnalyticsTransfer";
    /**
     * Set on the first successful getInstance; a constructor that throws leaves it null, so the
     * next call tries again.
     */
    private static AnalyticsTransfer instance;

    @NonNull
    private final Context context;
    @NonNull
    private final File directory;
    /**
     * One thread, so writing a file and posting it never overlap with a pending pass.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient http = new OkHttpClient();

    private AnalyticsTransfer(@NonNull Context context) throws IOException {
        this.context = context.getApplicationContext();
        directory = new File(this.context.getFilesDir(), "push-analytics");
        // The directory is created on first use; failure throws IOException from getInstance.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    public static synchronized AnalyticsTransfer getInstance(@NonNull Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsTransfer(context);
        }
        return instance;
    }

    public void send(@NonNull final AnalyticsEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A random name gives each event its own file, so events never overwrite one
                // another.
                File file = new File(directory, UUID.randomUUID() + ".event");
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(event);
                } catch (IOException e) {
                    Logger.error(TAG, "Failed to store " + event, e);
                }
                // The event is always read back from the file rather than taken from memory, so
                // sent and resent events take the same path.
                post(file);
            }
        });
    }

    public void sendPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File[] files = directory.listFiles();
                // listFiles gives null on an I/O error, which is treated as an empty directory.
                for (File file : files != null ? files : new File[0]) {
                    post(file);
                }
            }
        });
    }

    private void post(@NonNull File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            AnalyticsEvent event = (AnalyticsEvent) in.readObject();
            // App key and zone come from the event itself. A null server URL makes the URL
            // invalid, which throws IllegalArgumentException, and the file is kept.
            String url = PushSettings.getInstance(context).getServerUrl() + "/analytics/"
                    + event.getAppKey() + "?zone=" + event.getServiceZone();
            try (Response response = http.newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(event.toJson(), MediaType.get("application/json"))).build()).execute()) {
                // Only 2xx removes the file; any other status keeps it for the next sendPending.
                if (response.isSuccessful()) {
                    file.delete();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // Network and URL failures keep the file so it can be retried.
            Logger.error(TAG, "Failed to send " + file.getName(), e);
        } catch (ClassNotFoundException | JSONException e) {
            // A file whose class cannot be loaded, or whose event cannot produce JSON, is deleted,
            // since retrying would fail the same way.
            Logger.error(TAG, "Dropped unreadable " + file.getName(), e);
            file.delete();
        }
    }
}
