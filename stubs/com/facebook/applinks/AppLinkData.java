// Stand-in for the Facebook SDK's AppLinkData: a fetch answers on the main thread with the
// deferred link that the system property facebook.deferredAppLink names at the time of that
// fetch, and with null while it is unset.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        String link = System.getProperty("facebook.deferredAppLink");
        Log.i("AppLinkData", "fetchDeferredAppLinkData " + link);
        final AppLinkData data = link == null ? null : new AppLinkData(Uri.parse(link));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }
}
