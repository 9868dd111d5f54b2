package com.valrevan.fishing;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the engine's part: Android launches MainActivity with a dynamic link, then the game's
 * scripts make a few calls. What the engine and the services receive is printed from the log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.page.link/?link=https%3A%2F%2Fexample.com%2Fcatch%3Fid%3D7"));
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        SDKHandleClass.SDKHandleClassCallInit("PluginReceiver");
        SDKHandleClass.getQuery();
        SDKHandleClass.FlurryLogEvent("fish_caught", "{\"kind\":\"trout\",\"weight\":3}");
        NotificationClass.SetMessage("{\"id\":1,\"time\":60,\"title\":\"Fishing\",\"message\":\"The fish are biting\"}");
        ShareClass.SendTextToShareClass("I caught a trout!");
    }
}
