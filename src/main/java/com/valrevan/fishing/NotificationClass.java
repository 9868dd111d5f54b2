/*
 * Schedules local notifications from JSON parameters and shows them when the alarm fires.
 * SetMessage reads "id" and "time" (seconds from now) and sets a wake-up alarm that broadcasts to
 * this receiver, with the whole JSON as an extra. It records the id both in memory and in shared
 * preferences, so cancelAll can also cancel alarms set by an earlier run of the process. onReceive
 * parses the same JSON and posts a notification under that id. init calls cancelAll first, so
 * alarms pending from before are dropped whenever init runs.
 */
package com.valrevan.fishing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationClass extends BroadcastReceiver {

    /**
     * Notification channel id used to build the channel and every notification on API 26 and
     * above.
     */
    final static String sID = "channel_1";
    final static String sName = "Notification";
    /**
     * Created at most once per process, by the first onReceive on API 26 or above.
     */
    static NotificationChannel channel = null;
    
    /**
     * Set only by init. It stays null when the alarm wakes a fresh process in which init never
     * ran.
     */
    static Activity activity;

    /**
     * In-memory copy of the scheduled ids. The persisted set is rewritten from it on every change.
     */
    static Set<String> alarmIds = new HashSet<>();

    public static void init(Activity activity){
        NotificationClass.activity = activity;

        cancelAll();
    }

    public static void SetMessage(String param){
        Map<String,Object> attachDic = SDKHandleClass.getAttachParamDic(param);
        // "id" must be a JSON whole number that fits in int. A missing value or one parsed as Long
        // makes this unboxing cast throw.
        int nID = (int) attachDic.get("id");

        // Reading through Number accepts int, long or decimal values. For example, time 3600 puts
        // the alarm at now plus 3,600,000 ms.
        long sec = ((Number)attachDic.get("time")).longValue();

        AlarmManager ams = (AlarmManager) NotificationClass.activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(NotificationClass.activity, NotificationClass.class);
        intent.putExtra("NotificationClass_param",param);


        // The id is the request code, so each id gets its own PendingIntent. Reusing an id updates
        // its extras and replaces that id's earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(NotificationClass.activity, nID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmIds.add(String.valueOf(nID));

        SharedPreferences pref = NotificationClass.activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // A copy is stored so later changes to alarmIds do not touch the saved set. commit writes
        // synchronously, before the alarm is set.
        edit.putStringSet("KEY_ALARM_ID", new HashSet<String>(alarmIds));
        edit.commit();

        // API 23 and above get an exact alarm. Older versions use set, which the system may batch
        // on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ams.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (sec * 1000), sender);
        } else {
            ams.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (sec * 1000), sender);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The alarm may fire in a new process, before init, so the receiver's context is used.
        if (intent == null) return;

        String param = intent.getStringExtra("NotificationClass_param");

        // Without the JSON extra there is nothing to show, so the broadcast is ignored.
        if (param == null || param.isEmpty()) return;

        Map<String,Object> attachDic = SDKHandleClass.getAttachParamDic(param);

        int nID = (int) attachDic.get("id");
        String title = (String)attachDic.get("title");
        String msg = (String)attachDic.get("message");
        long sec = ((Number)attachDic.get("time")).longValue();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification reopens the running activity's intent if there is one, and
        // otherwise the app's launch intent.
        Intent intent1 = activity != null ? activity.getIntent() : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Request code 1 is shared by all notifications, so each new one replaces the extras of
        // the tap intent of the ones before it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(sID, sName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, sID);
        } else {
            builder = new Notification.Builder(context);
        }

        // Posting under nID means a second notification with the same id replaces the first one
        // instead of stacking.
        notificationManager.notify(nID, builder.setContentTitle(title)
                .setContentText(msg)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setNumber(1)
                .build());

    }
    public static void CancelAll(){
        cancelAll();
    }

    /**
     * Requires init to have set activity, since every system service and the preferences are
     * reached through it.
     */
    static void cancelAll(){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        AlarmManager ams = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences pref = activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);

        // The persisted set is read rather than alarmIds, so alarms scheduled before a process
        // restart are also found.
        Set<String> savedIds = pref.getStringSet("KEY_ALARM_ID",null);

        if(savedIds != null){

            for (Iterator<String> iterator =savedIds.iterator();iterator.hasNext();){
                String str = iterator.next();
                Intent intent = new Intent(activity, NotificationClass.class);
                // The intent is rebuilt with the same component and request code but no extras.
                // PendingIntent matching ignores extras, so this matches the one made in
                // SetMessage and cancel removes that alarm.
                PendingIntent sender = PendingIntent.getBroadcast(NotificationClass.activity, Integer.valueOf(str), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                ams.cancel(sender);
            }

        }

        // The in-memory and persisted sets are both emptied, so a later SetMessage starts from an
        // empty list.
        alarmIds.clear();

        SharedPreferences.Editor edit = pref.edit();
        edit.putStringSet("KEY_ALARM_ID", new HashSet<String>(alarmIds));
        edit.commit();



    }
    public static void Init(){}
}
