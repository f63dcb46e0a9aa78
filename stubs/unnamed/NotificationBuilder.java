// Stand-in for androidx's NotificationCompat.Builder, which no registry here serves: collects what
// the service sets and builds the platform Notification from it.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class NotificationBuilder {

    private final Context context;
    /** Holds icon, vibration pattern, delete intent and flags until build(). */
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public String channelId;
    public int priority;
    public PendingIntent contentIntent;
    public String groupKey;
    private CharSequence ticker;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private Uri sound;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public void setTicker(CharSequence ticker) {
        this.ticker = ticker;
    }

    /**
     * Title and text are kept whole, while androidx cuts each to 5120 characters.
     */
    public void setContentTitle(CharSequence contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentText(CharSequence contentText) {
        this.contentText = contentText;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    /**
     * Only the icon, delete intent, vibration and flags are read from notification, while androidx
     * also carries its defaults, lights and time.
     */
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setPriority(priority)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setVibrate(notification.vibrate)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSound(sound)
                .setGroup(groupKey);
        for (NotificationAction action : actions) {
            builder.addAction(action.build(context));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
