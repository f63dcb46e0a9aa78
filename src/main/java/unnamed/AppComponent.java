/*
 * Builds each shared object on the first get of its provider and returns that same object
 * afterwards. The notification manager and speech mode come from the Context given to the
 * constructor.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.torvodor.app.core.alarms.AlarmsManager;

import java.util.function.Supplier;

/** The app's single instances, each made on first use. */
public final class AppComponent {

    public final LazyProvider<NotificationManager> notificationManager;
    /** ON while the screen reader (touch exploration) is on. */
    public final LazyProvider<LazyProvider<SpeechMode>> speechMode;
    public final LazyProvider<AnalyticsLogger> analyticsLogger = single(AnalyticsLogger::new);
    public final LazyProvider<GlucoseStateCalculator> glucoseStateCalculator = single(GlucoseStateCalculator::new);
    public final LazyProvider<AlarmsManager> alarmsManager = single(AlarmsManager::new);

    public AppComponent(Context context) {
        notificationManager = single(() -> context.getSystemService(NotificationManager.class));
        // The outer provider caches only the inner lambda, so every inner get asks the
        // AccessibilityManager again and a change in touch exploration shows at once.
        speechMode = single(() -> () -> context.getSystemService(AccessibilityManager.class).isTouchExplorationEnabled()
                ? SpeechMode.ON : SpeechMode.OFF);
    }

    private static <T> LazyProvider<T> single(Supplier<T> factory) {
        return new LazyProvider<T>() {
            private T instance;

            @Override
            public synchronized T get() {
                // A factory that returns null is called again on the next get.
                if (instance == null) {
                    instance = factory.get();
                }
                return instance;
            }
        };
    }
}
