/*
 * Test helpers that launch MainActivity under Robolectric with a chosen dynamic link and deferred
 * Facebook link, read back what the plug-in logged, and advance the main looper's clock so delayed
 * tasks run.
 */
package com.valrevan.fishing;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as Android does, with the plug-in's static fields as a new process has them. */
final class GameLaunch {
    static final String DYNAMIC_LINK = "https://example.com/dynamic";
    static final String FACEBOOK_LINK = "https://example.com/facebook";

    static Intent launchIntent(String dynamicLink) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The link goes in as the encoded link query parameter, so its own ? and & stay inside it;
        // FirebaseDynamicLinks reads that parameter back.
        if (dynamicLink != null) intent.setData(Uri.parse("https://example.page.link/?link=" + Uri.encode(dynamicLink)));
        return intent;
    }

    /** deferredLink is what the Facebook service answers; null for none. */
    static MainActivity start(Intent intent, String deferredLink) {
        // AppLinkData reads this property at every fetch, so clearing it makes fetches answer
        // null.
        if (deferredLink == null) System.clearProperty("facebook.deferredAppLink");
        else System.setProperty("facebook.deferredAppLink", deferredLink);
        FBSdk.queryString = null;
        FBSdk.defCount = 0;
        SDKHandleClass.sdkName = "";
        SDKHandleClass.dynamicLinkQuery = null;
        SDKHandleClass.androidId = null;
        NotificationClass.alarmIds.clear();
        NotificationClass.channel = null;
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static void idleSeconds(long seconds) {
        // Runs main-looper tasks due within this many seconds; zero runs only what is due now,
        // such as a posted broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
