/*
 * Converts an HTML string to styled text with Html.fromHtml in FROM_HTML_MODE_LEGACY mode.
 */
package html;

import android.text.Html;

public final class HtmlTextParser {
    private HtmlTextParser() {
    }

    public static CharSequence parse(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
