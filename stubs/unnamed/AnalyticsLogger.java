// Stand-in for the analytics service, which is not rebuilt here: events and properties go to the log.
package unnamed;

import android.util.Log;

public class AnalyticsLogger {

    public static final String TAG = "Analytics";

    public Event event(String name) {
        return new Event(name);
    }

    public void setProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }

    public static final class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public void log() {
            Log.i(TAG, "event " + name);
        }
    }
}
