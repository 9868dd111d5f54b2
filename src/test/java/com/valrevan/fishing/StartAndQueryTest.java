/*
 * Checks what happens at launch and how the game learns of links. Launch starts the analytics
 * session, initialises the Facebook SDK, clears an earlier run's alarms and notifications, and
 * reads the dynamic link from the intent. It also fetches a deferred Facebook link and keeps
 * polling for one unless the first fetch found it. getQuery answers with the Facebook link if
 * there is one, else the dynamic link. Messages sent before the receiver's name is set wait for
 * it.
 */
package com.valrevan.fishing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

import static com.valrevan.fishing.GameLaunch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, messages to the game, deep-link queries and the device id. */
@RunWith(RobolectricTestRunner.class)
public class StartAndQueryTest {

    @Test
    public void startUpOpensSessionsLooksUpLinksAndCancelsAnEarlierRun() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Leaves what an earlier run would: an alarm with request code 7, the saved id "7" and
        // notification 7, which launch must all remove.
        PendingIntent earlier = PendingIntent.getBroadcast(app, 7, new Intent(app, NotificationClass.class), 0);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, earlier);
        app.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE).edit()
                .putStringSet("KEY_ALARM_ID", new HashSet<>(Collections.singleton("7"))).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());

        MainActivity activity = start(launchIntent(DYNAMIC_LINK), null);

        assertTrue(logs("FlurryAgent").contains("session started " + activity.getString(R.string.flurry_app_id)));
        assertTrue(logs("FlurryAgent").contains("setUserId " + SDKHandleClass.GetDeviceId()));
        assertTrue(logs("FacebookSdk").contains("fullyInitialize"));
        // An empty string means the first Facebook fetch answered with no link; null means no
        // answer yet.
        assertEquals("", FBSdk.queryString);
        assertEquals(DYNAMIC_LINK, SDKHandleClass.dynamicLinkQuery);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(app.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)
                .getStringSet("KEY_ALARM_ID", null).isEmpty());
    }

    @Test
    public void messagesReachTheNamedGameObject() {
        start(launchIntent(null), null);
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        SDKHandleClass.UnitySendMessage("onHello", "hi");
        // The message goes to the game object named in SDKHandleClassCallInit.
        assertEquals(Collections.singletonList("UnitySendMessage Receiver onHello hi"), logs("UnityPlayer"));
    }

    @Test
    public void aMessageSentBeforeTheNameIsDeliveredOnceAfterIt() {
        start(launchIntent(null), null);
        SDKHandleClass.UnitySendMessage("onHello", "early");
        // With no name yet, the message is held rather than dropped.
        idleSeconds(3);
        assertTrue(logs("UnityPlayer").isEmpty());
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        idleSeconds(5);
        // Once the name is set, the held message is sent exactly once.
        assertEquals(Collections.singletonList("UnitySendMessage Receiver onHello early"), logs("UnityPlayer"));
    }

    @Test
    public void getQuerySendsTheDynamicLink() {
        start(launchIntent(DYNAMIC_LINK), null);
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        SDKHandleClass.getQuery();
        assertEquals(Collections.singletonList("UnitySendMessage Receiver onQuery " + DYNAMIC_LINK), logs("UnityPlayer"));
    }

    @Test
    public void aFirstFetchLinkWinsInGetQueryAndIsNotPushedNorPolled() {
        start(launchIntent(DYNAMIC_LINK), FACEBOOK_LINK);
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        idleSeconds(5);
        // A single fetch means a link found at launch stops the polling, and no onAfterQuery is
        // pushed.
        assertEquals(1, logs("AppLinkData").size());
        SDKHandleClass.getQuery();
        assertEquals(Collections.singletonList("UnitySendMessage Receiver onQuery " + FACEBOOK_LINK), logs("UnityPlayer"));
    }

    @Test
    public void getQueryWaitsForBothAnswersBeforeSendingNothing() throws InterruptedException {
        start(launchIntent(null), null);
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        FBSdk.queryString = null; // the Facebook service has not answered yet
        SDKHandleClass.getQuery();
        // getQuery waits off the main looper, so real time passes; after 1.2 s it must still be
        // silent while the Facebook answer is missing.
        Thread.sleep(1200);
        assertTrue(logs("UnityPlayer").isEmpty());
        FBSdk.queryString = "";
        // Up to 3 s is allowed for the wait to see the answer; with no links either way, the query
        // sent is empty.
        for (int i = 0; i < 30 && logs("UnityPlayer").isEmpty(); i++) Thread.sleep(100);
        assertEquals(Collections.singletonList("UnitySendMessage Receiver onQuery "), logs("UnityPlayer"));
    }

    @Test
    public void aDeferredLinkFoundByPollingIsSentAsOnAfterQuery() {
        start(launchIntent(null), null);
        SDKHandleClass.SDKHandleClassCallInit("Receiver");
        idleSeconds(2);
        assertTrue(logs("UnityPlayer").isEmpty());
        System.setProperty("facebook.deferredAppLink", FACEBOOK_LINK);
        // The next poll, within a second, finds the link and pushes it as onAfterQuery.
        idleSeconds(1);
        assertTrue(logs("UnityPlayer").contains("UnitySendMessage Receiver onAfterQuery " + FACEBOOK_LINK));
    }

    @Test
    public void pollingStopsAfterThirtyFetches() {
        start(launchIntent(null), null);
        idleSeconds(60);
        // One fetch at launch plus 30 polls; a minute of idling shows the polling stops at 30.
        assertEquals(1 + 30, logs("AppLinkData").size());
    }

    @Test
    public void deviceIdIsAndroidIdElseARandomIdKeptForTheProcess() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Android's Settings.System reads this moved key from Settings.Secure; Robolectric's doesn't.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start(launchIntent(null), null);
        assertEquals("a1b2c3", SDKHandleClass.GetDeviceId());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Clears the cached id so GetDeviceId reads the settings again; with no Android id it
        // makes a random one, which it then keeps.
        SDKHandleClass.androidId = null;
        String random = SDKHandleClass.GetDeviceId();
        assertTrue(random.startsWith("DeviceIdRandom"));
        assertEquals(random, SDKHandleClass.GetDeviceId());
    }
}
