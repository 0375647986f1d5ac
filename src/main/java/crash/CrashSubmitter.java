/*
 * Accepts one finished crash report; implementations decide how it is sent.
 */
package crash;

import androidx.annotation.NonNull;

public interface CrashSubmitter {

    void submit(@NonNull CrashDetails details);

}
