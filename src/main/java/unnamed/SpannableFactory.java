/*
 * Wraps text in a SpannableString with one StyleSpan over its full length, which
 * GlucoseInformation uses to make glucose text bold; text typed at either edge later does not take
 * the style.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

public final class SpannableFactory {

    /** text with the Typeface style over all of it. */
    public static SpannableString create(int style, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
