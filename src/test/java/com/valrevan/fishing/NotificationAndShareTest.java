/*
 * Checks local notifications and sharing through the plug-in's static calls after a fresh launch.
 * SetMessage's JSON schedules an exact alarm, and the alarm's broadcast to NotificationClass posts
 * the notification. Its id stays saved in shared preferences until CancelAll clears alarms,
 * notifications and ids together. Share calls are checked through the chooser intent the activity
 * starts.
 */
package com.valrevan.fishing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.valrevan.fishing.GameLaunch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications and sharing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndShareTest {
    /**
     * The time field is in seconds: 3600 here becomes a trigger 3,600,000 ms after the call.
     */
    static final String MESSAGE = "{\"id\":3,\"time\":3600,\"title\":\"Bite\",\"message\":\"A fish is biting\"}";

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static Set<String> savedIds(Context context) {
        return context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)
                .getStringSet("KEY_ALARM_ID", null);
    }

    @Test
    public void setMessageSetsOneExactAlarmPerIdAndSavesTheId() {
        MainActivity activity = start(launchIntent(null), null);
        long before = System.currentTimeMillis();
        // Sending the same id twice must leave one alarm and one saved id "3", so a repeated id
        // replaces rather than adds.
        NotificationClass.SetMessage(MESSAGE);
        NotificationClass.SetMessage(MESSAGE);
        assertEquals(1, alarms(activity).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // SetMessage reads the clock itself, so the trigger is bounded by the clock before and
        // after the call, each plus 3600 seconds.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600000);
        assertEquals(Collections.singleton("3"), savedIds(activity));
    }

    @Test
    public void theAlarmShowsTheNotification() {
        MainActivity activity = start(launchIntent(null), null);
        NotificationClass.SetMessage(MESSAGE);
        alarms(activity).fireAlarm(alarms(activity).peekNextScheduledAlarm());
        // Lets the broadcast receiver run on the main looper before the notification is looked up.
        idleSeconds(0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(3);
        assertEquals("Bite", shadowOf(shown).getContentTitle());
        assertEquals("A fish is biting", shadowOf(shown).getContentText());
        assertEquals("channel_1", shown.getChannelId());
        assertEquals(R.mipmap.notification, shown.getSmallIcon().getResId());
        // Tapping the notification reopens the game with its own launch intent while the activity
        // is known.
        assertEquals(activity.getIntent(), shadowOf(shown.contentIntent).getSavedIntent());

        NotificationClass.activity = null; // the game's process was killed before the alarm fired
        manager.cancelAll();
        // With no activity, the receiver builds the notification from the JSON in the
        // NotificationClass_param extra and points it at the activity's component instead.
        activity.sendBroadcast(new Intent(activity, NotificationClass.class).putExtra("NotificationClass_param", MESSAGE));
        idleSeconds(0);
        shown = shadowOf(manager).getNotification(3);
        assertEquals("Bite", shadowOf(shown).getContentTitle());
        assertEquals(activity.getComponentName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void aBroadcastWithoutItsParameterPostsNothing() {
        MainActivity activity = start(launchIntent(null), null);
        activity.sendBroadcast(new Intent(activity, NotificationClass.class));
        idleSeconds(0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void cancelAllRemovesAlarmsNotificationsAndSavedIds() {
        MainActivity activity = start(launchIntent(null), null);
        NotificationClass.SetMessage(MESSAGE);
        // Id 4 is due now and is the earliest alarm, so only it fires and one notification shows,
        // while id 3's alarm, due in an hour, stays unfired.
        NotificationClass.SetMessage("{\"id\":4,\"time\":0,\"title\":\"Now\",\"message\":\"Cast\"}");
        alarms(activity).fireAlarm(alarms(activity).peekNextScheduledAlarm());
        idleSeconds(0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        NotificationClass.CancelAll();
        assertEquals(0, shadowOf(manager).size());
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        assertTrue(savedIds(activity).isEmpty());
    }

    private static Intent sharedIntent(MainActivity activity) {
        // Each call takes the next started intent off the queue, so one share is read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares are wrapped in a chooser; the send intent itself travels in its EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared;
    }

    @Test
    public void shareTextUsesTheAppNameAsSubject() {
        MainActivity activity = start(launchIntent(null), null);
        ShareClass.SendTextToShareClass("Look at this trout");
        Intent shared = sharedIntent(activity);
        assertEquals("text/plain", shared.getType());
        assertEquals(activity.getString(R.string.app_name), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look at this trout", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageWritesAScaledJpeg() throws Exception {
        MainActivity activity = start(launchIntent(null), null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB), "png", png);
        ShareClass.SendImageToShareClass(png.toByteArray(), 0);
        File file = new File(activity.getExternalCacheDir(), "flickbirdscreenshot.png");
        assertEquals(Uri.fromFile(file), sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName());
        BufferedImage written = ImageIO.read(file);
        // The 720x1280 image is scaled by one factor, 1136/1280 = 0.8875, so its width becomes 720
        // × 0.8875 = 639 and the aspect ratio holds.
        assertEquals(639, written.getWidth());
        assertEquals(1136, written.getHeight());
    }

    @Test
    public void shareMessageUsesItsSubjectTextAndLink() {
        MainActivity activity = start(launchIntent(null), null);
        ShareClass.SendURLToShareClass("https://example.com", "New record", "I caught a pike", null, 0);
        Intent shared = sharedIntent(activity);
        assertEquals("New record", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link follows the text after one space.
        assertEquals("I caught a pike https://example.com", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
