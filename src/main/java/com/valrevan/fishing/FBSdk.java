/*
 * Turns a deferred app link from the Facebook SDK into a string that the Unity side can read. init
 * starts the SDK and makes one fetch; a link is stored in queryString. When that fetch returns
 * nothing, queryString becomes "" and getDeferred starts polling. A link found while polling is
 * also pushed to Unity as onAfterQuery, because getQuery may already have reported an empty
 * result.
 */
package com.valrevan.fishing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

public class FBSdk {
    public static Activity activity;
    public static String queryString = null;
    /**
     * Counts getDeferred calls for the life of the process and is never reset, so polling stops
     * for good once it reaches 30.
     */
    static int defCount = 0;
    public static void init(Activity activity){

        FBSdk.activity = activity;

        FacebookSdk.setAutoInitEnabled(true);

        FacebookSdk.fullyInitialize();

        // The activity is kept in a static field before fetching because getDeferred reuses it for
        // every later fetch.
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                        if(appLinkData!=null){
                            queryString = appLinkData.getTargetUri().toString();
                            Log.d("Unity","queryString: " + queryString);
                        }
                        else
                        {
                            Log.d("Unity", "queryString: null");
                            // An empty string means the fetch finished with no link, while null
                            // means no answer has come yet. SDKHandleClass.getQuery relies on this
                            // difference.
                            queryString = "";
                            getDeferred();
                        }
                    }

                });
    }

    // Polls for deferred app link data once per second, up to 30 attempts
    public static void getDeferred(){
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                        if(appLinkData!=null){
                            queryString = appLinkData.getTargetUri().toString();
                            Log.d("Unity","queryString: " + queryString);
                            // queryString alone is not enough here, since Unity may have already
                            // been told "" by getQuery.
                            SDKHandleClass.UnitySendMessage("onAfterQuery", queryString);

                        }
                        else if (queryString == null)
                        {
                            queryString = "";
                        }
                    }

                });
        // The counter rises after each fetch request. Calls 1 to 29 schedule another call and call
        // 30 does not, which gives 30 fetches one second apart.
        defCount++;
        if(defCount < 30){
            // new Handler() posts to the Looper of the thread that calls getDeferred.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDeferred();
                }
            },1000);

        }
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    public static void  onDestroy(){
    }

}
