/*
 * Computes both flags once, at class load, by trying to load the named class.
 */
package amazon;

/**
 * Whether the ADM library is on the device (and with it the job service handler).
 */
public class AmazonAvailability {
    public static final boolean ADM_AVAILABLE = isClassPresent("com.amazon.device.messaging.ADM");
    public static final boolean JOB_SERVICE_SUPPORTED =
            isClassPresent("com.amazon.device.messaging.ADMMessageHandlerJobBase");

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
