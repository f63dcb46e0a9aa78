/*
 * Runs the app under Robolectric as a manual driver. It builds one alarm work item from system
 * properties, runs it through GlucoseAlarmService and prints the posted notification, then
 * optionally replays a user's answer and prints what remains. Bad property values are caught and
 * reported instead of failing the test. A user answer takes the app's own path: the PendingIntent
 * starts an activity, the trampoline enqueues the work, and the same intent is then handled
 * directly.
 */
package com.torvodor.app.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import unnamed.AlarmType;
import unnamed.GlucoseInformation;
import unnamed.GlucoseUnit;

/**
 * The app's start under Robolectric: posts one alarm and plays the user's answer to it, e.g.
 * mvn -B -q test -Dtest=AlarmRun -Dalarm=LOW_GLUCOSE -Dglucose=62 -Dunit=MG_PER_DL -Dtrend=FALLING -Dthen=tap
 * Optional: -DnonActionable=true, -Dspeech=on, -Dthen=tap|dismiss|swipe|clear.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRun {

    /**
     * Action and extra names are built from this prefix and must match what the service reads.
     */
    private static final String PREFIX = "com.freestylelibre.app.pl.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void run() throws Exception {
        AlarmType type;
        Intent work;
        String then = System.getProperty("then", "");
        try {
            // An unknown alarm, unit or trend name or a non-numeric glucose throws
            // IllegalArgumentException (NumberFormatException is one) and lands in the catch
            // below.
            type = AlarmType.valueOf(System.getProperty("alarm", "LOW_GLUCOSE"));
            if (!List.of("", "tap", "dismiss", "swipe", "clear").contains(then)) {
                throw new IllegalArgumentException("unknown action " + then);
            }
            work = new Intent(PREFIX + "action.ALARM_TRIGGERED").putExtra(PREFIX + "extras.NOTIFICATION_TYPE", type.index);
            if (System.getProperty("glucose") != null) {
                // Glucose is attached only with -Dglucose; without it the service gets no details.
                // Boolean.getBoolean is true only when the nonActionable property equals true,
                // ignoring case.
                work.putExtra("glucose_state_calculator::glucose_information", new GlucoseInformation.Details(
                        new GlucoseInformation.SensorGlucose(Integer.parseInt(System.getProperty("glucose")), Boolean.getBoolean("nonActionable")),
                        GlucoseUnit.valueOf(System.getProperty("unit", "MG_PER_DL")),
                        TrendArrow.valueOf(System.getProperty("trend", "NOT_DETERMINED"))));
            }
        } catch (IllegalArgumentException e) {
            System.out.println("Not run: " + e.getMessage() + " (alarms: " + Arrays.toString(AlarmType.values()) + ", then: tap, dismiss, swipe, clear)");
            return;
        }
        // Only -Dspeech=on turns touch exploration on, and it is set before any work runs.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled("on".equals(System.getProperty("speech")));

        // Each alarm kind is posted under its own tag with id 12, so the lookup needs both.
        Notification notification = enqueueAndHandle(work).getNotification(GlucoseAlarmService.NOTIFICATION_TAGS.get(type), 12);
        // Only the first action's title is printed.
        System.out.println("Posted " + GlucoseAlarmService.NOTIFICATION_TAGS.get(type) + " #12 on " + notification.getChannelId()
                + "\n  title:   " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "\n  text:    " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "\n  sound:   " + notification.sound
                + "\n  actions: " + (notification.actions == null ? "none" : notification.actions[0].title));

        // An empty then means no user answer. Clear goes straight to the service as CLEAR_ALARM
        // work, with no activity.
        if (then.equals("clear")) {
            enqueueAndHandle(new Intent(PREFIX + "action.CLEAR_ALARM").putExtra(PREFIX + "extras.NOTIFICATION_TYPE", type.index));
        } else if (!then.isEmpty()) {
            // tap sends the content intent, swipe the delete intent and dismiss the first action's
            // intent, which is null when the notification has no actions.
            PendingIntent sent = then.equals("tap") ? notification.contentIntent
                    : then.equals("swipe") ? notification.deleteIntent
                    : notification.actions == null ? null : notification.actions[0].actionIntent;
            if (sent == null) {
                System.out.println("This notification has no dismiss button.");
                return;
            }
            sent.send();
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("User: " + then + " -> " + started.getComponent().getClassName() + " " + started.getAction());
            // A tap can open the tutorial instead of the trampoline, as for alarms unavailable;
            // then its text is printed and the run stops before the summary.
            if (started.getComponent().getClassName().equals(AlarmTutorialActivity.class.getName())) {
                ViewGroup content = Robolectric.buildActivity(AlarmTutorialActivity.class, started).setup().get().findViewById(android.R.id.content);
                System.out.println("Tutorial: " + ((TextView) content.getChildAt(0)).getText());
                return;
            }
            // Creating the trampoline enqueues the work as the app would; handle then runs that
            // same intent in the service.
            Robolectric.buildActivity(AlarmTrampolineActivity.class, started).setup();
            handle(started);
        }
        StringBuilder left = new StringBuilder();
        // Lists every tag that still has notification 12.
        GlucoseAlarmService.NOTIFICATION_TAGS.forEach((alarm, tag) -> left.append(shadowOf(notifications).getNotification(tag, 12) == null ? "" : tag + " "));
        // Analytics messages are read from the log buffer under the Analytics tag.
        ShadowLog.getLogsForTag("Analytics").forEach(item -> System.out.println("Analytics: " + item.msg));
        System.out.println("Notifications left: " + (left.length() == 0 ? "none" : left)
                + "\nRepository: " + App.component.alarmsManager.get().repository
                + "\nState: " + AlarmsManager.alarmsState);
    }

    /** Enqueues the work as the app does, then hands it to the service as the job host would. */
    private org.robolectric.shadows.ShadowNotificationManager enqueueAndHandle(Intent work) {
        GlucoseAlarmService.enqueueWork(app, work);
        // Only checks that job 1005 is pending; the work itself runs through handle.
        System.out.println("Job 1005 pending: " + (app.getSystemService(JobScheduler.class).getPendingJob(1005) != null));
        handle(work);
        return shadowOf(notifications);
    }

    private static void handle(Intent work) {
        // Calls onHandleWork on the calling thread, so every effect is done when this returns.
        Robolectric.setupService(GlucoseAlarmService.class).onHandleWork(work);
    }
}
