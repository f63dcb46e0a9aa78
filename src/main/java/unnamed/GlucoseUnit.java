/*
 * Names the two display units with their label and spoken string resources, and formats an mg/dL
 * value in either unit.
 */
package unnamed;

import android.content.Context;

import com.freestylelibre.app.pl.R;

import java.util.Locale;

public enum GlucoseUnit {
    MG_PER_DL(R.string.unit_mg_dl, R.string.spoken_unit_mg_dl),
    MMOL_PER_L(R.string.unit_mmol_l, R.string.spoken_unit_mmol_l);

    private static final double MG_DL_PER_MMOL_L = 18.0182;
    public final int labelId;
    public final int spokenId;

    GlucoseUnit(int labelId, int spokenId) {
        this.labelId = labelId;
        this.spokenId = spokenId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }

    /** A value in mg/dL shown in this unit: whole mg/dL, or mmol/L with one decimal. */
    public String format(int mgPerDl) {
        // mmol/L is mg/dL divided by 18.0182: 62 gives 3.44, printed as 3.4. Locale.US keeps the
        // decimal point whatever the device locale.
        return this == MG_PER_DL ? Integer.toString(mgPerDl)
                : String.format(Locale.US, "%.1f", mgPerDl / MG_DL_PER_MMOL_L);
    }
}
