/*
 * Holds the fixed name under which the push SDK's internal log is kept.
 */
package constants;

/**
 * Names of the push SDK's internal log.
 */
public class LogConstants {
    public static final String TABLE_NAME = "CynoVioPush";
}
