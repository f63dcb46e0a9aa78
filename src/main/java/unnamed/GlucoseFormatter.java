/*
 * Builds the spoken form of a glucose reading from string resources.
 */
package unnamed;

import android.content.res.Resources;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.pl.R;

public final class GlucoseFormatter {

    /** Glucose as a screen reader speaks it: value, unit and trend in words. */
    public static String spokenText(Resources resources, int mgPerDl, GlucoseUnit unit, TrendArrow trend) {
        // The trend word is picked by the TrendArrow's ordinal, so the spoken_trends array must
        // list one entry per constant in the same order.
        return resources.getString(R.string.spoken_glucose, unit.format(mgPerDl),
                resources.getString(unit.spokenId), resources.getStringArray(R.array.spoken_trends)[trend.ordinal()]);
    }
}
