/*
 * Turns a sensor reading into a GlucoseReading of its mg/dL value alone.
 */
package unnamed;

public class GlucoseStateCalculator {

    public GlucoseReading reading(GlucoseInformation.SensorGlucose sensorGlucose) {
        return new GlucoseReading(sensorGlucose.getGlucoseValue());
    }
}
