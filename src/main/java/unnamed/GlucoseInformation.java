/*
 * Carries one sensor reading, with its display unit and trend, through an intent to the alarm
 * service, and formats it for display. Details writes the raw mg/dL value, the non-actionable flag
 * and the unit and trend names to a Parcel, and CREATOR reads them back in that order. The
 * calculator is not parceled. On the receiving side it must be set with setCalculator before
 * getReading, which turns the raw value into a GlucoseReading.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.pl.R;

public final class GlucoseInformation {

    public static final class SensorGlucose {
        private final int glucoseValue;
        private final boolean nonActionable;

        public SensorGlucose(int glucoseValue, boolean nonActionable) {
            this.glucoseValue = glucoseValue;
            this.nonActionable = nonActionable;
        }

        /** In mg/dL. */
        public int getGlucoseValue() {
            return glucoseValue;
        }

        /** A reading that treatment must not be based on: blood glucose has to be checked. */
        public boolean isNonActionable() {
            return nonActionable;
        }
    }

    /** The glucose that an alarm shows, sent to the service as an intent extra. */
    public static final class Details implements Parcelable {
        public final SensorGlucose sensorGlucose;
        public final GlucoseUnit unit;
        public final TrendArrow trendArrow;
        /**
         * Not written to the parcel, so null on any Details read from one until setCalculator is
         * called.
         */
        private GlucoseStateCalculator calculator;

        public Details(SensorGlucose sensorGlucose, GlucoseUnit unit, TrendArrow trendArrow) {
            this.sensorGlucose = sensorGlucose;
            this.unit = unit;
            this.trendArrow = trendArrow;
        }

        public void setCalculator(GlucoseStateCalculator calculator) {
            this.calculator = calculator;
        }

        public GlucoseReading getReading() {
            // Throws NullPointerException if setCalculator has not been called.
            return calculator.reading(sensorGlucose);
        }

        /** The reading in bold, in the unit; LO or HI when the sensor can't tell the value. */
        public Spanned formatGlucose(Context context, GlucoseReading reading) {
            String text;
            // Bounds are inclusive: 40 and 500 are shown as numbers, 39 as LO and 501 as HI.
            if (reading.mgPerDl < GlucoseReading.LOWEST) {
                text = context.getString(R.string.glucose_lo);
            } else if (reading.mgPerDl > GlucoseReading.HIGHEST) {
                text = context.getString(R.string.glucose_hi);
            } else {
                text = unit.format(reading.mgPerDl);
            }
            return SpannableFactory.create(Typeface.BOLD, text);
        }

        @Override
        public String toString() {
            // Reads the private fields of SensorGlucose directly, which the enclosing class
            // allows.
            return "Details{" + sensorGlucose.glucoseValue + " mg/dL, nonActionable=" + sensorGlucose.nonActionable
                    + ", unit=" + unit + ", trend=" + trendArrow + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the read order in createFromParcel.
            out.writeInt(sensorGlucose.glucoseValue);
            out.writeBoolean(sensorGlucose.nonActionable);
            // Enums travel by name, so renaming a constant breaks reading; valueOf throws
            // IllegalArgumentException on a name it doesn't know.
            out.writeString(unit.name());
            out.writeString(trendArrow.name());
        }

        public static final Creator<Details> CREATOR = new Creator<Details>() {
            @Override
            public Details createFromParcel(Parcel in) {
                return new Details(new SensorGlucose(in.readInt(), in.readBoolean()),
                        GlucoseUnit.valueOf(in.readString()), TrendArrow.valueOf(in.readString()));
            }

            @Override
            public Details[] newArray(int size) {
                return new Details[size];
            }
        };
    }
}
