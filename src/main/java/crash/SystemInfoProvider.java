/*
 * Supplies readable device state lines, one string per subsystem, for crash dumps.
 */
package crash;

public interface SystemInfoProvider {

    String getDisplayInfo();

    String getMemoryInfo();

    String getRuntimeMemoryInfo();

    String getDebugMemoryInfo();

    String getDiskInfo();

}
