/*
 * Turns a throwable into the raw bytes stored as a crash dump.
 */
package crash;

import androidx.annotation.NonNull;

public interface DumpFormatter {

    byte[] format(@NonNull Throwable throwable);
}
