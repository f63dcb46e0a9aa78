/*
 * Turns alarm work intents into alarm notifications and into changes to the alarm state.
 * enqueueWork queues each intent under job id 1005, and onHandleWork reads its action and alarm
 * type index. ALARM_TRIGGERED goes to showAlarmNotification, which builds the notification through
 * getNotificationBuilder and buildNotification, fills the text from getContentTitle and
 * getContentText, and posts it under the type's tag from NOTIFICATION_TAGS with id 12. The tapped,
 * dismissed and cleared actions cancel that same tag and id, log analytics, and update
 * alarmsManager.repository. The instance fields are filled from App.component at the start of
 * onHandleWork, so the notification methods depend on that having run first.
 */
package com.torvodor.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.core.graphics.drawable.IconCompat;

import com.freestylelibre.app.pl.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import java.util.ArrayList;
import java.util.EnumMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

import unnamed.AlarmType;
import unnamed.AnalyticsLogger;
import unnamed.AppComponent;
import unnamed.CrashReporter;
import unnamed.EnumLookup;
import unnamed.GlucoseFormatter;
import unnamed.GlucoseInformation;
import unnamed.GlucoseReading;
import unnamed.GlucoseStateCalculator;
import unnamed.HtmlFormatter;
import unnamed.JobIntentService;
import unnamed.LazyProvider;
import unnamed.Logger;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.RemoteInput;
import unnamed.NotificationSoundUris;
import unnamed.ParentActivityIntents;
import unnamed.SpeechMode;
import unnamed.SpannableFactory;
import unnamed.TextJoiner;
import unnamed.VibrationPatterns;
import unnamed.DeviceUtils;

/**
 * Each intent passed to enqueueWork reaches onHandleWork on this subclass, and the posted
 * notifications send their tap, dismiss and swipe PendingIntents back through
 * AlarmTrampolineActivity.
 */
public class GlucoseAlarmService extends JobIntentService {

    /**
     * Filled in the static block for all five alarm types. The tag together with id 12 names one
     * notification, so posting and cancelling for a type only match when both look up the same
     * entry here.
     */
    public static final EnumMap<AlarmType, String> NOTIFICATION_TAGS;
    /**
     * Taken from App.component in onHandleWork. getContentText checks it for null and then treats
     * text to speech as off.
     */
    public LazyProvider<SpeechMode> speechModeProvider;
    /**
     * Used for the dismiss events in onHandleWork and for the text_to_speech property in
     * getContentText, so it must be set before either runs.
     */
    public AnalyticsLogger analyticsLogger;
    public AlarmsManager alarmsManager;
    public NotificationManager notificationManager;
    public GlucoseStateCalculator glucoseStateCalculator;

    /**
     * Builds the shared base for every alarm notification on the given channel: grey alarm icon,
     * priority 4, the alarm vibration pattern, and a tap intent. For ALARMS_UNAVAILABLE a tap
     * opens the tutorial on top of its parent activities, while every other type sends
     * ALARM_TAPPED to the trampoline activity. showAlarmNotification then overrides the fields it
     * needs per type.
     */
    public static NotificationBuilder buildNotification(final Context context, final String channelId, final AlarmType alarmType) {
        final NotificationBuilder builder = new NotificationBuilder(context, channelId);
        builder.notification.icon = R.drawable.ic_stat_notify_alarm_grey;
        builder.priority = 4;
        final PendingIntent pendingIntent;
        if (alarmType == AlarmType.ALARMS_UNAVAILABLE) {
            final Intent tutorialIntent = new Intent(context, AlarmTutorialActivity.class);
            // Collects the back stack to launch, with the outermost parent first and the tutorial
            // last.
            final ArrayList<Intent> list = new ArrayList<>();
            tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tutorialIntent.putExtra("com.freestylelibre.app.pl.extras.NOTIFICATION_TYPE", alarmType.index);
            ComponentName component;
            // Uses the explicit component when the intent has one and otherwise asks the package
            // manager. If neither gives a component, no parents are added and only the tutorial is
            // launched.
            if ((component = tutorialIntent.getComponent()) == null) {
                component = tutorialIntent.resolveActivity(context.getPackageManager());
            }
            // Put the tutorial's parent activities in front of it on the back stack
            if (component != null) {
                // The size is read once before the loop, and each parent is inserted at that same
                // index, so every higher ancestor lands in front of the one found before it. For
                // example, if the tutorial's parent is P and P's parent is G, the list becomes [G,
                // P]; the tutorial is appended after them.
                final int size = list.size();
                try {
                    Intent parentIntent = ParentActivityIntents.getParentActivityIntent(context, component);
                    while (parentIntent != null) {
                        list.add(size, parentIntent);
                        parentIntent = ParentActivityIntents.getParentActivityIntent(context, parentIntent.getComponent());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A parent that cannot be found becomes an unchecked exception. When this runs
                    // from onHandleWork, its catch block logs and reports it, and no notification
                    // is posted.
                    throw new IllegalArgumentException(e);
                }
            }
            // Added last, so the tutorial is at the top of the stack and is what the user sees
            // first.
            list.add(tutorialIntent);
            if (list.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            final Intent[] array = list.toArray(new Intent[0]);
            // The first intent is copied before flagging so the original object is not changed.
            // It gets FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TASK and
            // FLAG_ACTIVITY_TASK_ON_HOME, so tapping replaces any existing task with this stack
            // and Back ends at the home screen.
            array[0] = new Intent(array[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // FLAG_IMMUTABLE, since apps targeting Android 12 or
            // later must state mutability on every PendingIntent.
            pendingIntent = PendingIntent.getActivities(context, 0, array, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
        }
        else {
            // The type's index goes in the extra so the trampoline, and later onHandleWork, can
            // tell which alarm was tapped.
            final Intent intent = new Intent(context, AlarmTrampolineActivity.class);
            intent.putExtra("com.freestylelibre.app.pl.extras.NOTIFICATION_TYPE", alarmType.index);
            intent.setAction("com.freestylelibre.app.pl.action.ALARM_TAPPED");
            // The action keeps this PendingIntent apart from the dismiss and cleared ones. All
            // three target the same activity, and Android ignores extras when matching
            // PendingIntents, so the type's index is the request code that keeps types apart.
            pendingIntent = PendingIntent.getActivity(context, alarmType.index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // This intent fires when the user taps the notification body.
        builder.contentIntent = pendingIntent;
        // The only-alert-once flag is turned off so that a repost with the same tag and id alerts
        // again. The ALARMS_UNAVAILABLE case in showAlarmNotification turns it back on.
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, false);
        // The same vibration pattern is used for every alarm type built here.
        builder.notification.vibrate = VibrationPatterns.ALARM;
        return builder;
    }

    static {
        // Each alarm type gets a distinct tag. A type added to AlarmType but not here would get a
        // null tag for both notify and cancel.
        NOTIFICATION_TAGS = new EnumMap<AlarmType, String>(AlarmType.class);
        GlucoseAlarmService.NOTIFICATION_TAGS.put(AlarmType.ALARMS_UNAVAILABLE, "AlarmsUnavailable");
        GlucoseAlarmService.NOTIFICATION_TAGS.put(AlarmType.SIGNAL_LOSS, "SignalLoss");
        GlucoseAlarmService.NOTIFICATION_TAGS.put(AlarmType.FIX_LOW_GLUCOSE, "FixLowGlucose");
        GlucoseAlarmService.NOTIFICATION_TAGS.put(AlarmType.LOW_GLUCOSE, "LowGlucose");
        GlucoseAlarmService.NOTIFICATION_TAGS.put(AlarmType.HIGH_GLUCOSE, "HighGlucose");
    }

    /**
     * Logs the intent and its extras, then queues it under the fixed job id 1005, which is used
     * for every call.
     */
    public static void enqueueWork(final Context context, final Intent intent) {
        Logger.debug("adcfsllink-11670 enqueueWork and work is %s and extras are %s", intent, intent.getExtras());
        JobIntentService.enqueueWork(context, GlucoseAlarmService.class, 1005, intent);
    }

    /**
     * Becomes the Dismiss button on the glucose and signal-loss notifications. Because of
     * FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists keeps its identity but
     * gets this intent's extras.
     */
    public static PendingIntent getDismissPendingIntent(final Context context, final AlarmType alarmType) {
        final Intent intent = new Intent(context, AlarmTrampolineActivity.class);
        intent.putExtra("com.freestylelibre.app.pl.extras.NOTIFICATION_TYPE", alarmType.index);
        intent.setAction("com.freestylelibre.app.pl.action.ALARM_DISMISSED");
        return PendingIntent.getActivity(context, alarmType.index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Set as the notification's delete intent, so it fires when the user swipes the notification
     * away. It is the only intent here that carries IS_USER_CLEARED as true, and onHandleWork
     * passes that value to clearAlarm.
     */
    public static PendingIntent getClearedPendingIntent(final Context context, final AlarmType alarmType) {
        Logger.error("Creating user cleared intent");
        final Intent intent = new Intent(context, AlarmTrampolineActivity.class);
        intent.putExtra("com.freestylelibre.app.pl.extras.NOTIFICATION_TYPE", alarmType.index);
        intent.putExtra("com.freestylelibre.app.pl.extras.IS_USER_CLEARED", true);
        intent.setAction("com.freestylelibre.app.pl.action.ALARM_CLEARED");
        return PendingIntent.getActivity(context, alarmType.index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onHandleWork(Intent work) {
        // While the app restarts, the work is dropped before any dependency is fetched.
        if (App.isRestarting) {
            Logger.info("Skipping work, app restarting");
            return;
        }

        Logger.info("onHandleWork starting...");

        // Dependencies are fetched again on every call and stored in fields, because
        // showAlarmNotification and getContentText read them from there.
        AppComponent appComponent = App.component;
        this.notificationManager = appComponent.notificationManager.get();
        this.speechModeProvider = appComponent.speechMode.get();
        this.analyticsLogger = appComponent.analyticsLogger.get();
        this.glucoseStateCalculator = appComponent.glucoseStateCalculator.get();
        this.alarmsManager = appComponent.alarmsManager.get();

        try {
            // An intent with no action carries nothing to do.
            if (work.getAction() == null) return;

            // -1 stands for a missing extra. Any other index is looked up in AlarmType.values(),
            // and a null result also ends the work.
            int typeIndex = work.getIntExtra("com.freestylelibre.app.pl.extras.NOTIFICATION_TYPE", -1);

            AlarmType alarmType = typeIndex != -1 ? EnumLookup.INSTANCE.fromIndex(typeIndex, AlarmType.values()): null;
            if (alarmType == null) return;

            // Optional. Only ALARM_TRIGGERED uses it, to build the content text. It gets the
            // current calculator attached before use.
            final GlucoseInformation.Details glucoseInformation =
                    work.getParcelableExtra("glucose_state_calculator::glucose_information");

            if (glucoseInformation != null) {
                glucoseInformation.setCalculator(glucoseStateCalculator);
            }

            // False when the extra is absent. Only the intent from getClearedPendingIntent sets
            // it.
            final boolean isUserCleared = work.getBooleanExtra("com.freestylelibre.app.pl.extras.IS_USER_CLEARED", false);
            Logger.debug("Processing " + work.getAction() + " (" + alarmType.name() + ")");
            // First pass. A triggered alarm posts its notification and returns at once. The three
            // user-response actions cancel the notification, log analytics, and then fall through
            // to the second pass. CLEAR_ALARM and unknown actions skip this pass.
            switch (work.getAction()) {
                case "com.freestylelibre.app.pl.action.ALARM_TRIGGERED": {
                    showAlarmNotification(alarmType, glucoseInformation);
                    return;
                }

                case "com.freestylelibre.app.pl.action.ALARM_CLEARED":
                case "com.freestylelibre.app.pl.action.ALARM_TAPPED":
                case "com.freestylelibre.app.pl.action.ALARM_DISMISSED": {
                    // Uses the same tag and id 12 that showAlarmNotification posts with.
                    notificationManager.cancel(GlucoseAlarmService.NOTIFICATION_TAGS.get(alarmType), 12);
                    Logger.debug("in alarm_dismissed and intent.getAction is %s, is user cleared %s of type %s", work.getAction(), isUserCleared, alarmType);
                    // ALARMS_UNAVAILABLE logs no event.
                    switch (alarmType) {
                        case SIGNAL_LOSS:
                            this.analyticsLogger.event("dismissedSignalLossAlarmNotification")
                                    .log();
                            break;
                        case FIX_LOW_GLUCOSE:
                            this.analyticsLogger.event("dismissedFixLowGlucoseAlarmNotification")
                                    .log();
                            break;
                        case LOW_GLUCOSE:
                            this.analyticsLogger.event("dismissedLowGlucoseAlarmNotification")
                                    .log();
                            break;
                        case HIGH_GLUCOSE:
                            this.analyticsLogger.event("dismissedHighGlucoseAlarmNotification")
                                    .log();
                            break;
                    }
                    break;
                }
            }
            // Second pass: changes the stored alarm state for each user-response action. An action
            // not listed here ends without further work.
            switch (work.getAction()) {
                case "com.freestylelibre.app.pl.action.ALARM_CLEARED": {
                    Logger.debug("ADCFSLLINK-11670 in performWork");
                    // Records the clear at the current time, together with whether the user
                    // cleared the notification themself.
                    alarmsManager.repository.clearAlarm(alarmType, AlarmsManager.now(), isUserCleared);
                    return;
                }

                case "com.freestylelibre.app.pl.action.ALARM_TAPPED": {
                    // The time is read once, so the clear, dismiss and reschedule calls all share
                    // the same timestamp.
                    long tappedAt = AlarmsManager.now();
                    // Stops the alarm before its state is changed, as the dismiss path also does.
                    alarmsManager.repository.stopAlarm();
                    alarmsManager.repository.clearAlarm(alarmType, tappedAt, true);
                    // Only the high and low glucose alarms go further. They are dismissed only
                    // while glucose is enabled, but rescheduled either way.
                    if (alarmType == AlarmType.HIGH_GLUCOSE || alarmType == AlarmType.LOW_GLUCOSE) {
                        if (App.glucoseEnabled) {
                            alarmsManager.repository.dismissAlarm(alarmType, tappedAt);
                        }
                        alarmsManager.repository.rescheduleAlarms(tappedAt);
                    }
                    return;
                }

                case "com.freestylelibre.app.pl.action.ALARM_DISMISSED": {
                    alarmsManager.repository.stopAlarm();
                    // For signal loss, the shared static alarm state is marked as dismissed by the
                    // user, episode ongoing and not cleared, before the dismiss and reschedule
                    // calls run.
                    if (alarmType.equals(AlarmType.SIGNAL_LOSS)) {
                        AlarmsStateEntity alarmsState = AlarmsManager.alarmsState;
                        alarmsState.isSignalLossAlarmUserDismissed = true;
                        alarmsState.isSignalLossEpisodeOngoing = true;
                        alarmsState.isSignalLossAlarmCleared = false;
                    }
                    // Like the tap path, one timestamp is used for both the dismiss and the
                    // reschedule.
                    long dismissedAt = AlarmsManager.now();
                    alarmsManager.repository.dismissAlarm(alarmType, dismissedAt);
                    alarmsManager.repository.rescheduleAlarms(dismissedAt);
                    return;
                }

                // Removes the notification only. It leaves the repository unchanged and logs no
                // analytics event.
                case "com.freestylelibre.app.pl.action.CLEAR_ALARM": {
                    notificationManager.cancel(GlucoseAlarmService.NOTIFICATION_TAGS.get(alarmType), 12);
                    return;
                }
            }
        } catch (Exception exception) {
            // Exceptions are logged and sent to the crash reporter rather than rethrown, so the
            // work item still completes.
            Logger.error("Exception " + exception.getMessage());
            CrashReporter.getInstance().report(exception);
        }
    }

    public final NotificationBuilder getNotificationBuilder(final Context context, final AlarmType alarmType) {
        // Channel by alarm type; a type without a channel of its own would
        // fall back to the reminders channel. Fixed low gets its own channel only when the device
        // check allows it; otherwise it shares the low channel.
        switch (alarmType) {
            default: {
                return buildNotification(context, "scheduledRemindersChannelId", alarmType);
            }
            case HIGH_GLUCOSE: {
                return buildNotification(context, "highGlucoseAlarmChannelId", alarmType);
            }
            case LOW_GLUCOSE: {
                return buildNotification(context, "lowGlucoseAlarmChannelId", alarmType);
            }
            case FIX_LOW_GLUCOSE: {
                // The device check is made with this service as the context, not with the context
                // argument.
                if (DeviceUtils.isFixedLowChannelEnabled(this)) {
                    return buildNotification(context, "fixedLowGlucoseAlarmChannelId", alarmType);
                }
                return buildNotification(context, "lowGlucoseAlarmChannelId", alarmType);
            }
            case SIGNAL_LOSS: {
                return buildNotification(context, "signalLossAlarmChannelId", alarmType);
            }
            case ALARMS_UNAVAILABLE: {
                return buildNotification(context, "errorsChannelId", alarmType);
            }
        }
    }

    /**
     * Builds the notification body in one of three forms: spoken text when text to speech is on,
     * the formatted value plus status when the reading is out of range, or the value, unit and
     * trend arrow otherwise. When the information is null or glucose is disabled, it returns the
     * dismiss_alarm string instead.
     */
    public final SpannableString getContentText(final GlucoseInformation.Details glucoseInformation) {
        String emptyText = "";
        if (glucoseInformation != null && App.glucoseEnabled) {
            Logger.info("getContentText.glucoseInfo=%s", glucoseInformation.toString());
            boolean textToSpeechOn = false;
            // With no provider, text to speech counts as off and the visual form is used.
            if (speechModeProvider != null) {
                textToSpeechOn = speechModeProvider.get() == SpeechMode.ON;
            }
            // The analytics property is updated on each call that has glucose information,
            // recording the speech setting at the moment the alarm is shown.
            this.analyticsLogger.setProperty("text_to_speech", Boolean.toString(textToSpeechOn));
            Context context = this.getApplicationContext();
            GlucoseReading reading = glucoseInformation.getReading();
            Spanned glucoseTextFormatted = glucoseInformation.formatGlucose(context, reading);

            String statusMessage = emptyText;
            // A non-actionable reading adds the check-blood-glucose message; otherwise the status
            // stays empty.
            if (glucoseInformation.sensorGlucose.isNonActionable()) {
                statusMessage = context.getString(R.string.check_bg_message_title);

            }

            String notificationContentText;
            if (textToSpeechOn) {
                // Plain text that a screen reader can speak
                notificationContentText = GlucoseFormatter.spokenText(context.getResources(), glucoseInformation.sensorGlucose.getGlucoseValue(), glucoseInformation.unit, glucoseInformation.trendArrow);
                // The status is joined only when it is not blank. For example, spoken text "X" and
                // status "Y" become "X - Y".
                if (!StringsKt.isBlank(statusMessage)) {
                    notificationContentText = TextJoiner.join(notificationContentText, " - ", statusMessage);
                }
                Logger.info("Spoken text [" + notificationContentText + "]");
            }
            else if (reading.isOutOfRange()) {
                // Out-of-range readings show only the formatted value and the status, separated by
                // two spaces, with no unit or arrow.
                notificationContentText = glucoseTextFormatted + "  " + statusMessage;

            } else {
                String glucoseUnitLabel = glucoseInformation.unit.getLabel(context);
                String trendArrowVal = null;

                // Maps each trend to an arrow padded with spaces; NOT_DETERMINED gives no arrow.
                // For example, STABLE with value "5.5", unit "mmol/L" and no status gives "5.5
                // mmol/L  →  ".
                switch(glucoseInformation.trendArrow) {
                    case NOT_DETERMINED:
                        trendArrowVal = emptyText;
                        break;
                    case RISING_QUICKLY:
                        trendArrowVal = " ↑ ";
                        break;
                    case RISING:
                        trendArrowVal = " ↗ ";
                        break;
                    case STABLE:
                        trendArrowVal = " → ";
                        break;
                    case FALLING:
                        trendArrowVal = " ↘ ";
                        break;
                    case FALLING_QUICKLY:
                        trendArrowVal = " ↓ ";
                        break;
                    default:
                        // Only a trend value not listed above reaches this, and the exception then
                        // ends in the catch block of onHandleWork.
                        throw new NoWhenBranchMatchedException();
                }
                // This visual form returns here directly, so it never reaches the shared return
                // below.
                return SpannableFactory.create(Typeface.NORMAL, glucoseTextFormatted + " " + glucoseUnitLabel + " " + trendArrowVal + " " + statusMessage);
            }

            return SpannableFactory.create(Typeface.NORMAL, notificationContentText);
        }

        // Reached both when the information is null and when glucose is disabled, even though only
        // the first case matches the message.
        Logger.error("getContentText glucoseInfo null");
        final Context context = this.getApplicationContext();
        String text = emptyText;

        // Guards against a missing application context or string, so the body falls back to empty
        // text.
        if (context != null) {
            text = context.getString(R.string.dismiss_alarm);
        }
        if (text == null) {
            text = emptyText;
        }
        return SpannableFactory.create(Typeface.NORMAL, text);
    }

    /**
     * Bold title made from the string resource, followed by two spaces and a warning sign.
     */
    public final SpannableString getContentTitle(final int id) {
        SpannableString contentTitle = SpannableFactory.create(Typeface.BOLD, this.getString(id) + "  \u26a0\ufe0f");
        Logger.info("contentTitle=%s", contentTitle);
        return contentTitle;
    }

    /**
     * Builds the notification for one alarm type and posts it under that type's tag with id 12,
     * replacing any earlier one for the same type. The four alarm types each get a Dismiss action
     * and a swipe-away intent. ALARMS_UNAVAILABLE gets only the swipe-away intent and fixed text.
     * A type with no case here leaves the notification null.
     */
    public final void showAlarmNotification(final AlarmType type, final GlucoseInformation.Details glucoseInformation) {

        Notification notification = null;
        // The tag and id 12 must match the cancel calls in
        // onHandleWork, or dismissing would leave the notification on screen.
        switch (type) {
            default: {
                break;
            }
            // Uses fixed strings and no glucose data. It sets the only-alert-once flag back on, so
            // a repost does not alert again, and it replaces the base icon with the unavailable
            // icon.
            case ALARMS_UNAVAILABLE: {
                AlarmType unavailable = AlarmType.ALARMS_UNAVAILABLE;
                PendingIntent deleteIntent = getClearedPendingIntent(this,unavailable);
                Uri alarmUri = NotificationSoundUris.alarmsUnavailable(this.getPackageName());
                NotificationBuilder errorsNoti = getNotificationBuilder(this, unavailable);
                errorsNoti.notification.deleteIntent = deleteIntent;
                errorsNoti.setTicker(this.getString(R.string.alarms_unavailable_title));
                errorsNoti.setContentTitle(this.getString(R.string.alarms_unavailable_title) + "  \u26a0\ufe0f");
                errorsNoti.setContentText(this.getString(R.string.alarms_unavailable_msg7));
                errorsNoti.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                errorsNoti.priority = 4;
                errorsNoti.setSound(alarmUri);
                errorsNoti.notification.icon = R.drawable.ic_stat_notify_unavailable_grey;
                errorsNoti.groupKey = "errorsChannelId";
                errorsNoti.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                notification = errorsNoti.build();
                break;
            }
            case SIGNAL_LOSS: {
                AlarmType signalLoss = AlarmType.SIGNAL_LOSS;
                PendingIntent deleteIntent = getClearedPendingIntent(this,signalLoss);
                PendingIntent dismissPendingIntent = getDismissPendingIntent(this,signalLoss);
                String dismissText = this.getString(R.string.dismiss_3d);
                // The Dismiss button uses the delete icon and a title formatted as HTML.
                IconCompat icon = IconCompat.createWithResource("", R.drawable.delete_icon);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = HtmlFormatter.format(dismissText);
                ArrayList dataOnlyInputs = new ArrayList();
                ArrayList textInputs = new ArrayList();
                // Both lists stay empty, so the action receives null for both remote input arrays.
                RemoteInput[] dataOnlyRemoteInputs =
                        dataOnlyInputs.isEmpty() ?
                                null : (RemoteInput[]) dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
                RemoteInput[] remoteInputs =
                        !textInputs.isEmpty() ?
                                (RemoteInput[]) textInputs.toArray(new RemoteInput[textInputs.size()]) : null;
                // The Dismiss button sends the dismiss PendingIntent, which leads to
                // ALARM_DISMISSED in onHandleWork. The flag and number arguments are the same for
                // all four alarm types.
                NotificationAction dismissAction = new NotificationAction(
                        icon, dismissTitle, dismissPendingIntent, extras, remoteInputs, dataOnlyRemoteInputs,
                        true,0,
                        true, false,false);

                String packageName = this.getPackageName();
                Uri alarmUri;
                // A setting of 0 selects the app's bundled signal-loss sound. Any other value uses
                // the system default notification sound.
                if (AlarmsManager.soundSettings.signalLossSound == 0) {
                    alarmUri = NotificationSoundUris.signalLoss(packageName);
                } else {
                    alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                NotificationBuilder signalLossNoti = getNotificationBuilder(this, signalLoss);
                signalLossNoti.notification.deleteIntent = deleteIntent;
                signalLossNoti.setTicker(this.getString(R.string.alarm_signal_loss));
                signalLossNoti.setContentTitle(this.getString(R.string.signal_loss_title) + "  \u26a0\ufe0f");
                signalLossNoti.setContentText(this.getString(R.string.signal_loss_msg));
                signalLossNoti.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                signalLossNoti.priority = 4;
                signalLossNoti.actions.add(dismissAction);
                signalLossNoti.setSound(alarmUri);
                signalLossNoti.groupKey = "alarmsChannelId";
                // Sets the same channel again that getNotificationBuilder already chose for this
                // type.
                signalLossNoti.channelId = "signalLossAlarmChannelId";
                signalLossNoti.notification.icon = R.drawable.ic_stat_notify_unavailable_grey_red;
                notification = signalLossNoti.build();
                break;
            }
            // No channel is set after building, so the channel stays whatever the device check
            // chose. The sound follows the low-glucose setting, and its fallback is the system
            // alarm sound rather than the notification sound.
            case FIX_LOW_GLUCOSE: {
                AlarmType lowFixed = AlarmType.FIX_LOW_GLUCOSE;
                PendingIntent deleteIntent = getClearedPendingIntent(this,lowFixed);
                PendingIntent dismissPendingIntent = getDismissPendingIntent(this, lowFixed);
                String dismissText = this.getString(R.string.dismiss_3d);
                IconCompat icon = IconCompat.createWithResource("", R.drawable.delete_icon);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = HtmlFormatter.format(dismissText);
                ArrayList dataOnlyInputs = new ArrayList();
                ArrayList textInputs = new ArrayList();
                RemoteInput[] dataOnlyRemoteInputs =
                        dataOnlyInputs.isEmpty() ?
                                null : (RemoteInput[]) dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
                RemoteInput[] remoteInputs =
                        !textInputs.isEmpty() ?
                                (RemoteInput[]) textInputs.toArray(new RemoteInput[textInputs.size()]) : null;
                        NotificationAction dismissAction = new NotificationAction(
                        icon, dismissTitle, dismissPendingIntent, extras, remoteInputs, dataOnlyRemoteInputs,
                                true,0,
                                true, false,false);
                String packageName = this.getPackageName();
                Uri alarmUri;
                if (AlarmsManager.soundSettings.lowGlucoseSound == 0) {
                    alarmUri = NotificationSoundUris.fixedLowGlucose(packageName);
                } else {
                    alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
                NotificationBuilder fixedLowNoti = getNotificationBuilder(this, lowFixed);
                fixedLowNoti.notification.deleteIntent = deleteIntent;
                fixedLowNoti.setTicker(this.getString(R.string.alarm_serious_low_glucose));
                fixedLowNoti.setContentTitle(getContentTitle(R.string.alarm_serious_low_glucose));
                // The body comes from getContentText, so it depends on the glucose information
                // that was passed in and on the speech setting.
                fixedLowNoti.setContentText(this.getContentText(glucoseInformation));
                fixedLowNoti.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                fixedLowNoti.priority = 4;
                fixedLowNoti.setSound(alarmUri);
                fixedLowNoti.actions.add(dismissAction);
                fixedLowNoti.groupKey = "alarmsChannelId";
                notification = fixedLowNoti.build();
                break;
            }
            case LOW_GLUCOSE: {
                AlarmType lowGlucoseAlarm = AlarmType.LOW_GLUCOSE;
                PendingIntent deleteIntent = getClearedPendingIntent(this,lowGlucoseAlarm);
                PendingIntent dismissPendingIntent = getDismissPendingIntent(this,lowGlucoseAlarm);
                String dismissText = this.getString(R.string.dismiss_3d);
                IconCompat icon = IconCompat.createWithResource("", R.drawable.delete_icon);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = HtmlFormatter.format(dismissText);
                ArrayList dataOnlyInputs = new ArrayList();
                ArrayList textInputs = new ArrayList();
                RemoteInput[] dataOnlyRemoteInputs =
                        dataOnlyInputs.isEmpty() ?
                                null : (RemoteInput[]) dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
                RemoteInput[] remoteInputs =
                        !textInputs.isEmpty() ?
                                (RemoteInput[]) textInputs.toArray(new RemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(
                        icon, dismissTitle, dismissPendingIntent, extras, remoteInputs, dataOnlyRemoteInputs,
                        true,0,
                        true, false,false);
                String packageName = this.getPackageName();
                final Uri lowGlucoseSoundUri;
                // Shares the low-glucose sound setting with the fixed-low case, but the fallback
                // here is the system notification sound.
                if (AlarmsManager.soundSettings.lowGlucoseSound == 0) {
                    lowGlucoseSoundUri = NotificationSoundUris.lowGlucose(packageName);
                } else {
                    lowGlucoseSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                final NotificationBuilder lowGlucoseNoti = getNotificationBuilder(this, lowGlucoseAlarm);
                lowGlucoseNoti.notification.deleteIntent = deleteIntent;
                lowGlucoseNoti.setTicker(this.getString(R.string.alarm_low_glucose));
                lowGlucoseNoti.setContentTitle(this.getContentTitle(R.string.alarm_low_glucose));
                lowGlucoseNoti.setContentText(this.getContentText(glucoseInformation));
                lowGlucoseNoti.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                lowGlucoseNoti.priority = 4;
                lowGlucoseNoti.setSound(lowGlucoseSoundUri);
                lowGlucoseNoti.actions.add(dismissAction);
                lowGlucoseNoti.groupKey = "alarmsChannelId";
                // Forces the low channel, which getNotificationBuilder also chose for this type.
                lowGlucoseNoti.channelId = "lowGlucoseAlarmChannelId";
                notification = lowGlucoseNoti.build();
                break;
            }
            // The sound is chosen before the dismiss action is built; otherwise this case has the
            // same shape as the other glucose alarms.
            case HIGH_GLUCOSE: {
                String packageName = this.getPackageName();
                Uri alarmUri;
                if (AlarmsManager.soundSettings.highGlucoseSound == 0) {
                    alarmUri = NotificationSoundUris.highGlucose(packageName);
                } else {
                    alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                AlarmType highGlucose = AlarmType.HIGH_GLUCOSE;
                PendingIntent deleteIntent = getClearedPendingIntent(this,highGlucose);
                PendingIntent dismissPendingIntent = getDismissPendingIntent(this, highGlucose);
                String dismissText = this.getString(R.string.dismiss_3d);
                IconCompat icon = IconCompat.createWithResource("", R.drawable.delete_icon);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = HtmlFormatter.format(dismissText);
                ArrayList dataOnlyInputs = new ArrayList();
                ArrayList textInputs = new ArrayList();
                RemoteInput[] dataOnlyRemoteInputs =
                        dataOnlyInputs.isEmpty() ?
                                null : (RemoteInput[]) dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
                RemoteInput[] remoteInputs =
                        !textInputs.isEmpty() ?
                                (RemoteInput[]) textInputs.toArray(new RemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(
                        icon, dismissTitle, dismissPendingIntent, extras, remoteInputs, dataOnlyRemoteInputs,
                        true,0,
                        true, false,false);
                NotificationBuilder highGlucoseNoti = getNotificationBuilder(this, highGlucose);
                highGlucoseNoti.notification.deleteIntent = deleteIntent;
                highGlucoseNoti.setTicker(this.getString(R.string.alarm_high_glucose));
                highGlucoseNoti.setContentTitle(this.getContentTitle(R.string.alarm_high_glucose));
                highGlucoseNoti.setContentText(this.getContentText(glucoseInformation));
                highGlucoseNoti.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                highGlucoseNoti.priority = 4;
                highGlucoseNoti.setSound(alarmUri);
                highGlucoseNoti.actions.add(dismissAction);
                highGlucoseNoti.groupKey = "alarmsChannelId";
                highGlucoseNoti.channelId = "highGlucoseAlarmChannelId";
                notification = highGlucoseNoti.build();
                break;
            }
        }

        // Posts under the type's tag with id 12, the same pair that the cancel calls in
        // onHandleWork use.
        this.notificationManager.notify(GlucoseAlarmService.NOTIFICATION_TAGS.get(type), 12, notification);
    }

}
