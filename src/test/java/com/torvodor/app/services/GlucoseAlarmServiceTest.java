/*
 * Checks GlucoseAlarmService under Robolectric by handing it intents the way the app does, then
 * reading back the notifications, the AlarmRepository, the shared signal-loss flags and the
 * Analytics log. Work runs through direct onHandleWork calls. The tap, swipe and button paths
 * first go through the real PendingIntents and AlarmTrampolineActivity. Notifications are found by
 * their per-type tag with id 12. Static App and AlarmsManager flags are reset after each test,
 * while the repository is reached through App.component, which App.onCreate assigns afresh
 * whenever the application is created.
 */
package com.torvodor.app.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import unnamed.AlarmRepository;
import unnamed.AlarmType;
import unnamed.GlucoseInformation;
import unnamed.GlucoseUnit;
import unnamed.VibrationPatterns;

@RunWith(RobolectricTestRunner.class)
public class GlucoseAlarmServiceTest {

    /**
     * Must match the action and extra names the service reads.
     */
    private static final String PREFIX = "com.freestylelibre.app.pl.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @After
    public void resetAppState() {
        // These statics outlive a test's application, so a change made by one test would otherwise
        // leak into the next.
        App.isRestarting = false;
        App.glucoseEnabled = true;
        AlarmsStateEntity state = AlarmsManager.alarmsState;
        state.isSignalLossAlarmCleared = state.isSignalLossAlarmUserDismissed = state.isSignalLossEpisodeOngoing = false;
    }

    private static GlucoseInformation.Details details(int mgPerDl, boolean nonActionable, GlucoseUnit unit, TrendArrow trend) {
        return new GlucoseInformation.Details(new GlucoseInformation.SensorGlucose(mgPerDl, nonActionable), unit, trend);
    }

    /**
     * The type goes in as its index, 0 to 4.
     */
    private static Intent work(String action, AlarmType type) {
        return new Intent(PREFIX + "action." + action).putExtra(PREFIX + "extras.NOTIFICATION_TYPE", type.index);
    }

    /** Hands one work item to the service, as the job host does. */
    private static void handle(Intent work) {
        // Runs the work on the test thread and returns only after it is done, bypassing
        // JobScheduler.
        Robolectric.setupService(GlucoseAlarmService.class).onHandleWork(work);
    }

    private Notification trigger(AlarmType type, GlucoseInformation.Details details) {
        // details may be null, giving an intent with the key but no glucose.
        handle(work("ALARM_TRIGGERED", type).putExtra("glucose_state_calculator::glucose_information", details));
        return posted(type);
    }

    private Notification posted(AlarmType type) {
        // Null when no notification of that type is showing.
        return shadowOf(notifications).getNotification(GlucoseAlarmService.NOTIFICATION_TAGS.get(type), 12);
    }

    private static String text(Notification notification) {
        // Throws if the notification has no text, which fails the test.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Sends the PendingIntent, lets the activity that it starts run, and hands on what that enqueued. */
    private Intent userSends(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Every tap, swipe and button path sent here must start the trampoline; the tutorial path
        // is tested separately.
        assertEquals(AlarmTrampolineActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AlarmTrampolineActivity.class, started).setup();
        // The trampoline's onCreate must have left job 1005 pending before the work runs here.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1005));
        handle(started);
        return started;
    }

    private static AlarmRepository repository() {
        return App.component.alarmsManager.get().repository;
    }

    private static String analytics() {
        // An empty string when nothing was logged under Analytics.
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void enqueueWorkLeavesJob1005PendingForTheService() {
        GlucoseAlarmService.enqueueWork(app, work("ALARM_TRIGGERED", AlarmType.LOW_GLUCOSE));

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1005);
        // The pending job must name this service as its target.
        assertEquals(GlucoseAlarmService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void triggeredAlarmPostsEachTypesNotification() {
        // Rows are picked by ordinal, so they must follow AlarmType's order: channel, title, text
        // and raw sound name for each type.
        String[][] expected = {
                {"highGlucoseAlarmChannelId", "High Glucose Alarm  \u26a0\ufe0f", "250 mg/dL  \u2197  ", "high_glucose"},
                {"lowGlucoseAlarmChannelId", "Low Glucose Alarm  \u26a0\ufe0f", "250 mg/dL  \u2197  ", "low_glucose"},
                {"fixedLowGlucoseAlarmChannelId", "Serious Low Glucose Alarm  \u26a0\ufe0f", "250 mg/dL  \u2197  ", "fixed_low_glucose"},
                {"signalLossAlarmChannelId", "Signal Loss  \u26a0\ufe0f", "Sensor signal lost. Keep your phone close to the sensor.", "signal_loss"},
                {"errorsChannelId", "Alarms Unavailable  \u26a0\ufe0f", "Alarms can't be delivered right now. Tap to learn more.", "alarms_unavailable"},
        };
        for (AlarmType type : AlarmType.values()) {
            String[] want = expected[type.ordinal()];
            // Every type gets the same 250 mg/dL rising reading; signal loss and alarms
            // unavailable ignore it and show fixed text.
            Notification notification = trigger(type, details(250, false, GlucoseUnit.MG_PER_DL, TrendArrow.RISING));

            assertEquals(want[0], notification.getChannelId());
            assertEquals(want[1], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(want[2], text(notification));
            // The raw name is resolved to its id so the sound can be compared with the URI form
            // that NotificationSoundUris builds.
            int rawId = app.getResources().getIdentifier(want[3], "raw", app.getPackageName());
            assertEquals("android.resource://" + app.getPackageName() + "/" + rawId, notification.sound.toString());
            assertArrayEquals(VibrationPatterns.ALARM, notification.vibrate);
            assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            assertNotNull(notification.contentIntent);
            assertNotNull(notification.deleteIntent);
            // Every type has one action, the Dismiss button, except alarms unavailable, which has
            // none.
            assertEquals(type == AlarmType.ALARMS_UNAVAILABLE ? 0 : 1, notification.actions == null ? 0 : notification.actions.length);
        }
        // All five remain because each type has its own tag, though they share id 12.
        assertEquals(5, shadowOf(notifications).size());
        assertEquals("Dismiss", posted(AlarmType.HIGH_GLUCOSE).actions[0].title.toString());
        // The title is read as Spanned so its style can be checked, not only its text.
        Spanned title = (Spanned) posted(AlarmType.HIGH_GLUCOSE).extras.getCharSequence(Notification.EXTRA_TITLE);
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length(), StyleSpan.class)[0].getStyle());
    }

    @Test
    public void contentTextFollowsSpeechModeRangeUnitAndStatus() {
        // 62 mg/dL divided by 18.0182 is 3.44, shown as 3.4; a non-actionable reading adds the
        // check-blood-glucose line.
        assertEquals("3.4 mmol/L  \u2198  Check blood glucose.",
                text(trigger(AlarmType.LOW_GLUCOSE, details(62, true, GlucoseUnit.MMOL_PER_L, TrendArrow.FALLING))));
        // 39 is below 40, so LO replaces the number and the unit is left out.
        assertEquals("LO  Check blood glucose.",
                text(trigger(AlarmType.LOW_GLUCOSE, details(39, true, GlucoseUnit.MG_PER_DL, TrendArrow.FALLING))));
        // 501 is above 500, giving HI; an actionable reading leaves the status part empty.
        assertEquals("HI  ", text(trigger(AlarmType.HIGH_GLUCOSE, details(501, false, GlucoseUnit.MG_PER_DL, TrendArrow.STABLE))));

        // The switch takes effect without a new AppComponent, since the inner speech-mode provider
        // asks the AccessibilityManager on each get.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);
        // With a screen reader on, the text is the spoken form with unit and trend in words, and
        // speech mode is logged as an analytics property.
        assertEquals("62 milligrams per deciliter, falling quickly - Check blood glucose.",
                text(trigger(AlarmType.LOW_GLUCOSE, details(62, true, GlucoseUnit.MG_PER_DL, TrendArrow.FALLING_QUICKLY))));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.equals("property text_to_speech=true")));
    }

    @Test
    public void contentTextFallsBackWithoutGlucose() {
        // With no details, the fallback text is shown instead of a reading.
        assertEquals("Tap to dismiss the alarm.", text(trigger(AlarmType.HIGH_GLUCOSE, null)));

        // With glucose display off, the same fallback replaces even a valid reading.
        App.glucoseEnabled = false;
        assertEquals("Tap to dismiss the alarm.",
                text(trigger(AlarmType.LOW_GLUCOSE, details(62, false, GlucoseUnit.MG_PER_DL, TrendArrow.STABLE))));
    }

    @Test
    public void tapRemovesOnlyThatAlarmAndDismissesHighOrLow() throws Exception {
        Notification low = trigger(AlarmType.LOW_GLUCOSE, null);
        trigger(AlarmType.HIGH_GLUCOSE, null);

        // Tapping one alarm must leave the other alarm's notification in place.
        userSends(low.contentIntent);

        assertNull(posted(AlarmType.LOW_GLUCOSE));
        assertNotNull(posted(AlarmType.HIGH_GLUCOSE));
        assertEquals("event dismissedLowGlucoseAlarmNotification", analytics());
        AlarmRepository repository = repository();
        assertTrue(repository.alarmStopped);
        assertTrue(repository.userCleared.get(AlarmType.LOW_GLUCOSE));
        // Clear, dismiss and reschedule must all use the same time, so the three stored values are
        // equal.
        assertEquals(repository.clearedAt.get(AlarmType.LOW_GLUCOSE), repository.dismissedAt.get(AlarmType.LOW_GLUCOSE));
        // The cast unboxes the Long so that assertEquals(long, long) is chosen.
        assertEquals((long) repository.clearedAt.get(AlarmType.LOW_GLUCOSE), repository.rescheduledFrom);
    }

    @Test
    public void tapOnSignalLossClearsItWithoutDismissing() throws Exception {
        // Set beforehand so the test can see the clear turn the episode off.
        AlarmsManager.alarmsState.isSignalLossEpisodeOngoing = true;
        userSends(trigger(AlarmType.SIGNAL_LOSS, null).contentIntent);

        assertNull(posted(AlarmType.SIGNAL_LOSS));
        AlarmRepository repository = repository();
        assertTrue(repository.alarmStopped);
        assertNotNull(repository.clearedAt.get(AlarmType.SIGNAL_LOSS));
        // A signal-loss tap clears without dismissing, so dismissedAt stays empty and
        // rescheduledFrom stays 0.
        assertTrue(repository.dismissedAt.isEmpty());
        assertEquals(0, repository.rescheduledFrom);
        assertTrue(AlarmsManager.alarmsState.isSignalLossAlarmCleared);
        assertFalse(AlarmsManager.alarmsState.isSignalLossEpisodeOngoing);
    }

    @Test
    public void dismissButtonDismissesAndSetsSignalLossFlags() throws Exception {
        Notification signalLoss = trigger(AlarmType.SIGNAL_LOSS, null);
        trigger(AlarmType.HIGH_GLUCOSE, null);
        // Set beforehand so the test can see the dismiss turn it back off.
        AlarmsManager.alarmsState.isSignalLossAlarmCleared = true;

        userSends(signalLoss.actions[0].actionIntent);

        assertNull(posted(AlarmType.SIGNAL_LOSS));
        assertNotNull(posted(AlarmType.HIGH_GLUCOSE));
        assertEquals("event dismissedSignalLossAlarmNotification", analytics());
        AlarmRepository repository = repository();
        assertTrue(repository.alarmStopped);
        // The dismiss time doubles as the reschedule start.
        assertEquals((long) repository.dismissedAt.get(AlarmType.SIGNAL_LOSS), repository.rescheduledFrom);
        assertTrue(repository.clearedAt.isEmpty());
        AlarmsStateEntity state = AlarmsManager.alarmsState;
        // Dismissing keeps the episode ongoing, unlike a tap, which ends it.
        assertTrue(state.isSignalLossAlarmUserDismissed && state.isSignalLossEpisodeOngoing);
        assertFalse(state.isSignalLossAlarmCleared);
    }

    @Test
    public void swipeClearsAsUserCleared() throws Exception {
        Notification fixedLow = trigger(AlarmType.FIX_LOW_GLUCOSE, null);
        trigger(AlarmType.LOW_GLUCOSE, null);

        // A swipe sends the delete intent, which also goes through the trampoline.
        userSends(fixedLow.deleteIntent);

        assertNull(posted(AlarmType.FIX_LOW_GLUCOSE));
        assertNotNull(posted(AlarmType.LOW_GLUCOSE));
        assertEquals("event dismissedFixLowGlucoseAlarmNotification", analytics());
        AlarmRepository repository = repository();
        assertTrue(repository.userCleared.get(AlarmType.FIX_LOW_GLUCOSE));
        // A swipe clears the alarm as if by the user but neither stops nor dismisses it.
        assertFalse(repository.alarmStopped);
        assertTrue(repository.dismissedAt.isEmpty());
    }

    @Test
    public void clearAlarmRemovesTheNotificationOnly() {
        trigger(AlarmType.HIGH_GLUCOSE, null);
        trigger(AlarmType.LOW_GLUCOSE, null);

        // CLEAR_ALARM comes straight to the service, not from a user action.
        handle(work("CLEAR_ALARM", AlarmType.HIGH_GLUCOSE));

        assertNull(posted(AlarmType.HIGH_GLUCOSE));
        assertNotNull(posted(AlarmType.LOW_GLUCOSE));
        assertEquals("", analytics());
        // EnumMap prints an empty map as {}; the repository must be exactly as new, and no
        // analytics event may be logged.
        assertEquals("cleared {}, user cleared {}, dismissed {}, rescheduled from 0, alarm stopped false", repository().toString());
    }

    @Test
    public void alarmsUnavailableTapOpensTheTutorial() throws Exception {
        // This tap starts the tutorial directly, without the trampoline or any work item.
        trigger(AlarmType.ALARMS_UNAVAILABLE, null).contentIntent.send();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmTutorialActivity.class.getName(), started.getComponent().getClassName());
        AlarmTutorialActivity tutorial = Robolectric.buildActivity(AlarmTutorialActivity.class, started).setup().get();
        ViewGroup content = tutorial.findViewById(android.R.id.content);
        // Only the start of the tutorial text is checked.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Glucose alarms sound"));
    }

    @Test
    public void guardedOrFailingWorkPostsNothing() {
        // While restarting, triggered work must be skipped.
        App.isRestarting = true;
        trigger(AlarmType.HIGH_GLUCOSE, null);
        App.isRestarting = false;
        // These items have no action, then no type, then index 5, one past the last type; none may
        // post anything.
        handle(new Intent().putExtra(PREFIX + "extras.NOTIFICATION_TYPE", 0));
        handle(new Intent(PREFIX + "action.ALARM_TRIGGERED"));
        handle(new Intent(PREFIX + "action.ALARM_TRIGGERED").putExtra(PREFIX + "extras.NOTIFICATION_TYPE", 5));

        // An Intent is Parcelable but not a Details, so the glucose extra has the wrong type.
        handle(work("ALARM_TRIGGERED", AlarmType.LOW_GLUCOSE).putExtra("glucose_state_calculator::glucose_information", new Intent()));

        assertEquals(0, shadowOf(notifications).size());
        // Exactly one crash report is expected across all these items.
        assertEquals(1, ShadowLog.getLogsForTag("CrashReporter").size());
    }

    @Test
    public void fixedLowAlarmPostsToTheLowChannelWhenItsOwnIsOff() {
        // Blocking the fixed-low channel makes DeviceUtils.isFixedLowChannelEnabled false, and the
        // alarm must then go to the low channel.
        notifications.getNotificationChannel("fixedLowGlucoseAlarmChannelId").setImportance(NotificationManager.IMPORTANCE_NONE);

        assertEquals("lowGlucoseAlarmChannelId", trigger(AlarmType.FIX_LOW_GLUCOSE, null).getChannelId());
    }
}
