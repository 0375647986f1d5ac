/*
 * Records each module name once per process in a thread-safe set; registering the same name again
 * does nothing, and only the first registration logs a debug line with the package name.
 */
package setup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import logging.Logger;

/**
 * Keeps the push modules (push-fcm, push-adm) that have been set up in this process.
 */
public class PushSetup {
    private static final Set<String> modules = new CopyOnWriteArraySet<>();

    public static void registerModule(@NonNull Context context, @NonNull String name) {
        if (modules.add(name)) {
            Logger.debug("PushSetup", "Module " + name + " registered for " + context.getPackageName());
        }
    }
}
