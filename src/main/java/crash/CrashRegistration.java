/*
 * Implementations decide what register does.
 */
package crash;

/**
 * A crash reporter that starts catching crashes when registered.
 */
public interface CrashRegistration {
    void register();
}
