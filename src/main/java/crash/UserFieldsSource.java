/*
 * Supplies extra key-value fields that are attached to crash logs when sent.
 */
package crash;

import java.util.Map;

public interface UserFieldsSource {
    Map<String, Object> getUserFields();
}
