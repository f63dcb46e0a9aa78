// Stand-in for androidx core's IconCompat, which no registry here serves: an icon from a resource.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Icon;

public class IconCompat {

    private final String packageName;
    private final int resId;

    private IconCompat(String packageName, int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }

    /** An icon for the drawable resId of packageName; an empty package name means the app's own. */
    public static IconCompat createWithResource(String packageName, int resId) {
        return new IconCompat(packageName, resId);
    }

    public Icon toIcon(Context context) {
        return Icon.createWithResource(packageName.isEmpty() ? context.getPackageName() : packageName, resId);
    }
}
