package log;

/**
 * Another name of the cloud layer's log: its static methods are those of {@link logging.Log2}.
 */
public final class Logger2 extends logging.Log2 {
    private Logger2() {
    }
}
