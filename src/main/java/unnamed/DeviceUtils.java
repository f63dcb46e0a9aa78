/*
 * Checks the state of the fixed-low alarm channel as the system reports it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class DeviceUtils {

    /** Whether the fixed-low alarm channel exists and the user has not turned it off. */
    public static boolean isFixedLowChannelEnabled(Context context) {
        NotificationChannel channel = context.getSystemService(NotificationManager.class)
                .getNotificationChannel("fixedLowGlucoseAlarmChannelId");
        // Null when the channel was never created, IMPORTANCE_NONE when the user has blocked it;
        // either gives false.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
