/*
 * Checks the plug-in's analytics, store, installed-app and JSON helpers after a fresh launch.
 * Analytics calls are read back from the lines the FlurryAgent class logs. Store navigation is
 * read from the activities the activity starts, and app presence from packages installed in
 * Robolectric's package manager.
 */
package com.valrevan.fishing;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static com.valrevan.fishing.GameLaunch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Analytics, store pages, installed apps and JSON parameters. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void analyticsEventsLogEveryValueAsAString() {
        start(launchIntent(null), null);
        SDKHandleClass.FlurryLogEvent("caught", "{\"fish\":\"trout\",\"weight\":3,\"big\":true}");
        SDKHandleClass.FlurryLogEvent("odd", "[1,2]");
        // Start-up already logged two FlurryAgent lines, the session and the user id, so this
        // event is entry 2 and the next is entry 3.
        String caught = logs("FlurryAgent").get(2);
        assertTrue(caught, caught.startsWith("logEvent caught {"));
        // Map order is not fixed, so each pair is checked alone; the number and boolean arrive as
        // their string forms.
        assertTrue(caught, caught.contains("fish=trout") && caught.contains("weight=3") && caught.contains("big=true"));
        // JSON that is not an object still logs the event, with no parameters.
        assertEquals("logEvent odd {}", logs("FlurryAgent").get(3));
    }

    @Test
    public void analyticsErrorsAreReported() {
        start(launchIntent(null), null);
        SDKHandleClass.FlurryLogError("E1", "line broke");
        // The error class is logged empty, hence the trailing space.
        assertTrue(logs("FlurryAgent").contains("onError E1 line broke "));
    }

    @Test
    public void storePageOpensInTheStoreApp() {
        MainActivity activity = start(launchIntent(null), null);
        SDKHandleClass.launchMarket();
        SDKHandleClass.launchComment();
        for (int i = 0; i < 2; i++) {
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // Both the app page and the review request open the same store details page in the
            // store app.
            assertEquals("com.android.vending", opened.getComponent().getPackageName());
            assertEquals(Uri.parse("market://details?id=com.valrevan.fishing"), opened.getData());
        }
    }

    @Test
    public void storePageFallsBackToTheWebPageElseNothing() {
        MainActivity activity = start(launchIntent(null), null);
        // Now startActivity fails when nothing resolves an intent, so with no store app installed
        // and no web page registered yet, the call starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SDKHandleClass.launchMarket();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.valrevan.fishing");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the web URL lets the fallback resolve, so the second call
        // opens the store's web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        SDKHandleClass.launchMarket();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void onlyInstalledEnabledAppsCount() {
        MainActivity activity = start(launchIntent(null), null);
        for (String name : new String[] {"com.example.on", "com.example.off"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        activity.getPackageManager().setApplicationEnabledSetting("com.example.off",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertTrue(SDKHandleClass.IsAppInstalled("com.example.on"));
        // An installed but disabled app counts as absent, like a missing one.
        assertFalse(SDKHandleClass.IsAppInstalled("com.example.off"));
        assertFalse(SDKHandleClass.IsAppInstalled("com.example.missing"));
    }

    @Test
    public void jsonParametersKeepTheirTypesAndRoundTrip() throws Exception {
        String json = "{\"id\":4,\"title\":\"Bite\",\"extra\":{\"bait\":\"worm\"}}";
        Map<String, Object> params = SDKHandleClass.getAttachParamDic(json);
        // Values keep their JSON types: the number stays an Integer and the nested object a
        // JSONObject, and getAttachParamString writes them back as the same JSON.
        assertEquals(4, params.get("id"));
        assertEquals("Bite", params.get("title"));
        assertEquals("worm", ((JSONObject) params.get("extra")).getString("bait"));
        JSONObject back = new JSONObject(SDKHandleClass.getAttachParamString(params));
        assertEquals(4, back.getInt("id"));
        assertEquals("Bite", back.getString("title"));
        assertEquals("worm", back.getJSONObject("extra").getString("bait"));
        // Text that does not parse gives an empty map rather than an exception.
        assertEquals(Collections.emptyMap(), SDKHandleClass.getAttachParamDic("not json"));
    }
}
