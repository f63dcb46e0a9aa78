/*
 * Parses an HTML string into styled text with the platform's legacy parsing mode.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

public final class HtmlFormatter {

    public static Spanned format(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
