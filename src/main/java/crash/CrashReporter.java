/*
 * Connects an uncaught-exception hook to crash submission. register() installs a callback that
 * handles each throwable in turn: it renders a byte dump and Base64-encodes it into one line. It
 * then wraps the result in CrashDetails with fixed style and symbol method values and hands that
 * to the submitter.
 */
package crash;

import android.util.Base64;

import androidx.annotation.NonNull;

import logging.Logger;

public class CrashReporter implements CrashRegistration {

    @NonNull
    private final UncaughtHandler uncaughtHandler;

    @NonNull
    private final CrashSubmitter submitter;

    @NonNull
    private final DumpFormatter dumpFormatter;

    public CrashReporter(
            @NonNull UncaughtHandler uncaughtHandler,
            @NonNull DumpFormatter dumpFormatter,
            @NonNull CrashSubmitter submitter
    ) {
        this.uncaughtHandler = uncaughtHandler;
        this.dumpFormatter = dumpFormatter;
        this.submitter = submitter;
    }

    /**
     * Uses DefaultExceptionHandler as the hook, so register() replaces the thread default handler.
     */
    public static CrashReporter create(
            @NonNull DumpFormatter dumpFormatter,
            @NonNull CrashSubmitter submitter
    ) {
        return new CrashReporter(
                new DefaultExceptionHandler(),
                dumpFormatter,
                submitter
        );
    }

    private void reportException(@NonNull Throwable throwable) {
        byte[] dumpData = dumpFormatter.format(throwable);
        Logger.d("UncaughtExceptionReporter", "Dump data size: " + dumpData.length + " bytes");

        // NO_WRAP keeps the text free of line breaks. The encoded length is four thirds of the
        // byte count rounded up to a multiple of four, so a 3000-byte dump becomes 4000
        // characters.
        String base64Dump = Base64.encodeToString(dumpData, Base64.NO_WRAP);
        Logger.d("UncaughtExceptionReporter", "Base64 dump data size: " + base64Dump.length() + " bytes");

        CrashDetails details = CrashDetails.builder()
                .setMessage(throwable.toString())
                .setStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(base64Dump)
                .build();

        submitter.submit(details);
    }

    @Override
    public void register() {
        UncaughtHandler.Callback callback = new UncaughtHandler.Callback() {
            @Override
            public void onException(@NonNull Throwable throwable) {
                reportException(throwable);
            }
        };
        uncaughtHandler.register(callback);
    }

}
