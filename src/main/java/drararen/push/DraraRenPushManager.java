/*
 * Schedules one local notification through AlarmManager and shows it when the alarm fires.
 * setAlarm stores a title and text in a broadcast PendingIntent aimed back at this receiver, and
 * cancelAlarm rebuilds a matching PendingIntent to drop it. When the alarm fires, onReceive reads
 * those extras and posts a notification whose tap opens the Unity player activity, but only if
 * that class loads. checkPermissions stands apart and asks for storage write access.
 */
package drararen.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class DraraRenPushManager extends BroadcastReceiver {

    /**
     * Serves as both the alarm's request code and the notification id, so a new alarm replaces the
     * pending one and a new notification replaces the one on screen.
     */
    private final static int NOTIFICATION_ID = 98616668;

    /**
     * Returns 1 if storage write access is already granted. Otherwise it starts an asynchronous
     * request and returns 0 without waiting for the answer. The context must be an Activity or the
     * cast throws.
     */
    public static int checkPermissions(Context context) {
        int result = 1;

        // Getting WRITE_EXTERNAL_STORAGE Permission If not Granted
        int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            result = 0;
        }

        return result;
    }

    public static void setAlarm(int daysDelay, int time, int testMode, Context context, String title, String message) {
        // Out-of-range values fall back to defaults: hour 25 becomes 19, and a daysDelay of 0 or
        // 20 becomes 2.
        time = (time > 23 || time < 0) ? 19 : time;
        daysDelay = (daysDelay > 15 || daysDelay < 1) ? 2 : daysDelay;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getDefault());
        // Test mode fires 30 seconds from now. Otherwise daysDelay 2 and time 9 from Monday 22:40
        // gives Wednesday 09:00, keeping the current seconds because only the minute is zeroed.
        if (testMode == 1) {
            calendar.add(Calendar.SECOND, 30);
        } else {
            calendar.add(Calendar.DATE, daysDelay);
            calendar.set(Calendar.HOUR_OF_DAY, time);
            calendar.set(Calendar.MINUTE, 0);
        }
        Intent intent = new Intent(context, DraraRenPushManager.class);
        intent.putExtra("title", title);
        intent.putExtra("text", message);
        // Same request code and target as cancelAlarm, so both reach one PendingIntent; extras are
        // not part of that match.
        // FLAG_UPDATE_CURRENT puts this call's title and text in it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, DraraRenPushManager.class);
        // This intent carries no extras yet still matches the one built in setAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Resources res = context.getResources();
        // Finds the icon by resource name at run time; if app_icon is missing, resId is 0.
        int resId = res.getIdentifier("app_icon", "drawable", context.getPackageName());
        mBuilder.setSmallIcon(resId);

        mBuilder.setContentTitle(intent.getStringExtra("title"));
        mBuilder.setContentText(intent.getStringExtra("text"));

        Class cls = null;

        try {
            // Loaded by name so no compile-time Unity dependency exists; if absent, no
            // notification is posted.
            cls = Class.forName("com.unity3d.player.UnityPlayerActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (cls != null) {

            Intent launchIntent = new Intent(context, cls);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
            mBuilder.setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification mNotification = mBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);

        }

    }

}
