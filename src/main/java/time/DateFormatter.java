/*
 * Makes a new SimpleDateFormat on each call, because that class is not thread-safe; it uses the
 * default time zone and US locale symbols.
 */
package time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ISO 8601 text of a date with its zone offset, e.g. 2024-01-31T09:15:00.000+0900.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date);
    }
}
