/*
 * Bridges Unity and Android services. init starts Flurry analytics keyed by a device id and reads
 * any Firebase dynamic link from the launch intent into dynamicLinkQuery. Other static methods are
 * called from Unity for event logging, opening the store, checking installs and fetching the
 * launch query. Results go back to Unity through UnitySendMessage, addressed to the object named
 * in sdkName; until SDKHandleClassCallInit sets that name, each send is retried every second.
 * getQuery merges FBSdk.queryString with dynamicLinkQuery and polls every 500 ms until both
 * sources have answered or one of them has a link.
 */
package com.valrevan.fishing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHandleClass {
    public static String androidId = null;
    public static String sdkName = "";

    public static Activity activity;

    /**
     * Null until Firebase answers. After that it holds the link text, or "" when there is no link
     * or the request failed.
     */
    static String dynamicLinkQuery;

    public static void init(Activity activity){
        SDKHandleClass.activity = activity;

        androidId = Settings.System.getString(SDKHandleClass.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10*1000)
                .withLogLevel(Log.WARN)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        System.out.println("fl set over");
                    }
                })
                .build(activity, activity.getString(R.string.flurry_app_id));

        // The user id is GetDeviceId's value, so it is the random fallback whenever the system id
        // is null.
        FlurryAgent.setUserId(GetDeviceId());

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Set to "" before the null check, so a success with no link still counts
                        // as a finished answer in getQuery.
                        dynamicLinkQuery = "";
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.d("Unity","getDynamicLink:onSuccess" + deepLink.toString());
                            dynamicLinkQuery = deepLink.toString();
                        }
                        else{
                            Log.d("Unity","getDynamicLink:onSuccess" + " null");
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Unity", "getDynamicLink:onFailure", e);
                        // A failure also yields "", so getQuery does not wait forever on the
                        // dynamic link side.
                        dynamicLinkQuery = "";
                    }
                });
    }

    /**
     * Returns the cached id, or queries the system again if it is still null. If that fails too,
     * it makes a "DeviceIdRandom" string from a random double and caches it. That fallback lasts
     * only for the current process.
     */
    public static String GetDeviceId(){
        if(androidId == null) androidId = Settings.System.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
        if(androidId==null) {
            Random rd = new Random();
            androidId = "DeviceIdRandom" + rd.nextDouble();
        }
        return androidId;
    }

    public static void SDKHandleClassCallInit(String sdkName){
        SDKHandleClass.sdkName = sdkName;
    }

    public static void  UnitySendMessage(String handlename, String msg){
        // Retry after a second until the receiving object name is known
        if(sdkName == null || sdkName.isEmpty()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnitySendMessage(handlename,msg);
                }
            },1000);
            return;
        }
        UnityPlayer.UnitySendMessage(sdkName,handlename,msg);
    }

    /**
     * Copies the top-level keys of a JSON object into a map, keeping the JSON value types such as
     * Integer, Long, Double, String or nested JSONObject. Text that is not valid JSON fails in the
     * constructor and returns an empty map.
     */
    public static   Map<String, Object> getAttachParamDic(String param){

        Map<String,Object> dic = new HashMap<String, Object>();

        try {
            JSONObject obj = new JSONObject(param);
            Iterator<String> iteator = obj.keys();
            while(iteator.hasNext()){
                String key = iteator.next();
                dic.put(key,obj.get(key));
            }
        } catch (JSONException e) {
        }

        return dic;
    }

    public static String getAttachParamString(Map<String, Object> attachDic){

        // Converts a map back into JSON text, the reverse of getAttachParamDic for flat maps.
        return new JSONObject(attachDic).toString();
    }

    public static void FlurryLogEvent(String name,String param){
        Map<String,String> map = new HashMap<String, String>();

        try {
            JSONObject obj = new JSONObject(param);
            Iterator<String> iteator = obj.keys();
            while(iteator.hasNext()){
                String key = iteator.next();
                // getString turns numbers and booleans into text, so Flurry gets string parameters
                // only. Invalid JSON still logs the event with no parameters.
                map.put(key,obj.getString(key));
            }
        } catch (JSONException e) {
        }

        FlurryAgent.logEvent(name,map);
    }
    public static void FlurryLogError(String errorId,String message){
        FlurryAgent.onError(errorId,message,"");
    }

    /**
     * First tries the Play Store app's store page directly. If that activity is missing, it opens
     * the https store page in any handler. If both fail, nothing happens.
     */
    public static void launchMarket(){
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName() );
        Intent myAppLinkToMarket = new Intent( Intent.ACTION_VIEW,uri );
        myAppLinkToMarket.setClassName( "com.android.vending", "com.android.vending.AssetBrowserActivity");
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            activity.startActivity( myAppLinkToMarket );
        }catch( ActivityNotFoundException e ){
            try {
                Intent myAppLinkToMarketWeb = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarketWeb.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName() ));
                activity.startActivity( myAppLinkToMarketWeb );
            } catch(ActivityNotFoundException ee){
            }
        }
    }
    public static void launchComment(){
        launchMarket();
    }

    /**
     * Returns true only when the package is installed and enabled. A missing package or a disabled
     * app gives false.
     */
    public static boolean IsAppInstalled(String packageName){
        try{
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName,0);
            if(info.enabled){
                return true;
            }
        }catch( PackageManager.NameNotFoundException e ){
            return false;
        }
        return false;
    }
    /**
     * Sends the launch query to Unity as onQuery. A Facebook link wins over a dynamic link. "" is
     * sent only when both sources are "". For example, if queryString is "" and dynamicLinkQuery
     * is still null, no case matches and the method retries.
     */
    public static void getQuery(){

        if(FBSdk.queryString!= null && !FBSdk.queryString.isEmpty()){
            UnitySendMessage("onQuery",FBSdk.queryString);
            return;
        }

        if(dynamicLinkQuery!= null && !dynamicLinkQuery.isEmpty()){
            UnitySendMessage("onQuery",dynamicLinkQuery);
            return;
        }
        // Both sources answered and neither had a link, so an empty query is final.
        if(FBSdk.queryString!= null && FBSdk.queryString.isEmpty() && dynamicLinkQuery!= null && dynamicLinkQuery.isEmpty()){
            UnitySendMessage("onQuery","");
            return;
        }
        // fbs , dynamiclink 둘다 아직 데이터가  없을때? 오래걸릴수 있다.
        // 0.5사초 후 시도

        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(500);
                    getQuery();
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }



}
