/*
 * Builds android.resource URIs that point to raw sound resources by package name and numeric
 * resource id, one method per alarm kind.
 */
package unnamed;

import android.net.Uri;

import com.freestylelibre.app.pl.R;

/** The app's own alarm sounds, in res/raw. */
public final class NotificationSoundUris {

    public static Uri highGlucose(String packageName) {
        return uri(packageName, R.raw.high_glucose);
    }

    public static Uri lowGlucose(String packageName) {
        return uri(packageName, R.raw.low_glucose);
    }

    public static Uri fixedLowGlucose(String packageName) {
        return uri(packageName, R.raw.fixed_low_glucose);
    }

    public static Uri signalLoss(String packageName) {
        return uri(packageName, R.raw.signal_loss);
    }

    public static Uri alarmsUnavailable(String packageName) {
        return uri(packageName, R.raw.alarms_unavailable);
    }

    private static Uri uri(String packageName, int rawId) {
        // The test compares a notification's sound with this same form, package name then raw id,
        // so both must change together.
        return Uri.parse("android.resource://" + packageName + "/" + rawId);
    }
}
