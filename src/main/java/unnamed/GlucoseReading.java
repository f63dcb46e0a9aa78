/*
 * Wraps a value in mg/dL and tells whether it falls outside 40 to 500, with both bounds counted as
 * inside.
 */
package unnamed;

public class GlucoseReading {

    /** What the sensor can report, in mg/dL. */
    public static final int LOWEST = 40;
    public static final int HIGHEST = 500;

    public final int mgPerDl;

    public GlucoseReading(int mgPerDl) {
        this.mgPerDl = mgPerDl;
    }

    public boolean isOutOfRange() {
        return mgPerDl < LOWEST || mgPerDl > HIGHEST;
    }
}
