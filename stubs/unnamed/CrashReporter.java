// Stand-in for the crash-reporting service, which is not rebuilt here: reports go to the log.
package unnamed;

import android.util.Log;

public final class CrashReporter {

    public static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
