// Stand-in for androidx's NotificationCompat.Action, which no registry here serves: a notification
// button, built into the platform's Notification.Action.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public class NotificationAction {

    private final IconCompat icon;
    private final CharSequence title;
    private final PendingIntent intent;
    private final Bundle extras;
    private final boolean allowGeneratedReplies;
    private final int semanticAction;
    private final boolean isContextual;
    private final boolean authenticationRequired;

    /** The remote input arrays stay unused: the service passes null for both. */
    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras,
            RemoteInput[] remoteInputs, RemoteInput[] dataOnlyRemoteInputs,
            boolean allowGeneratedReplies, int semanticAction, boolean showsUserInterface,
            boolean isContextual, boolean authenticationRequired) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
        this.extras = extras;
        this.allowGeneratedReplies = allowGeneratedReplies;
        this.semanticAction = semanticAction;
        this.isContextual = isContextual;
        this.authenticationRequired = authenticationRequired;
        // Extras must not be null here, while androidx replaces a null Bundle with an empty one.
        extras.putBoolean("android.support.action.showsUserInterface", showsUserInterface);
    }

    Notification.Action build(Context context) {
        Notification.Action.Builder builder = new Notification.Action.Builder(icon.toIcon(context), title, intent)
                .addExtras(extras)
                .setAllowGeneratedReplies(allowGeneratedReplies);
        // The semantic action waits for API 29 here, while androidx sets it from API 28.
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setSemanticAction(semanticAction).setContextual(isContextual);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setAuthenticationRequired(authenticationRequired);
        }
        return builder.build();
    }
}
