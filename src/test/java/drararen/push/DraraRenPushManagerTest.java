/*
 * Checks DraraRenPushManager against Robolectric shadows. Permission checks return 1 when granted
 * and 0 with a request when denied. setAlarm keeps one RTC_WAKEUP alarm whose time is checked
 * against a window built from the clock before and after the call, and cancelAlarm removes it.
 * Firing the alarm posts a single notification carrying the latest title and text.
 */
package drararen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DraraRenPushManagerTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own activity and alarm
     * shadow.
     */
    private final UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void checkPermissionsRequestsWriteExternalStorageUntilGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is granted, the call returns 1 and requests nothing.
        assertEquals(1, DraraRenPushManager.checkPermissions(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When it is denied, the call returns 0 and asks for the permission.
        assertEquals(0, DraraRenPushManager.checkPermissions(activity));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void setAlarmSchedulesOneBroadcastAtTheHourWithOutOfRangeFallbacks() throws Exception {
        // The arguments are days and hour in, then the expected days and hour. 15/0 and 1/23 are
        // kept, while 16 with 24 and 0 with -1 are both expected to fall back to 2 days at 19:00.
        assertAlarm(15, 0, 15, 0);
        assertAlarm(1, 23, 1, 23);
        assertAlarm(16, 24, 2, 19);
        assertAlarm(0, -1, 2, 19);

        long before = System.currentTimeMillis();
        // With a fourth argument of 1, the days and hour are ignored and the alarm is due 30
        // seconds after the call.
        DraraRenPushManager.setAlarm(0, -1, 1, activity, "Title", "Text");
        assertBetween(before + 30000, System.currentTimeMillis() + 30000);
    }

    private void assertAlarm(int daysDelay, int time, int days, int hour) throws Exception {
        // at() keeps seconds and milliseconds from its input. If the minute rolls over between the
        // two clock reads, at(before) would lie after at(after) and no time could pass.
        while (System.currentTimeMillis() % 60000 > 59000) { // kept seconds must not pass a minute
            Thread.sleep(100);
        }
        long before = System.currentTimeMillis();
        // A fourth argument of 0 takes the day-and-hour path.
        DraraRenPushManager.setAlarm(daysDelay, time, 0, activity, "Title", "Text");
        assertBetween(at(before, days, hour), at(System.currentTimeMillis(), days, hour));
    }

    /**
     * For example, now 10:15:42.500 with days 2 and hour 19 gives 19:00:42.500 two days later.
     * Seconds and milliseconds are kept, as the test expects setAlarm to do.
     */
    private static long at(long now, int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    private void assertBetween(long earliest, long latest) {
        // Exactly one alarm, even after several setAlarm calls in one test, means each call
        // replaces the earlier alarm rather than adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(earliest <= alarm.triggerAtTime && alarm.triggerAtTime <= latest);
    }

    @Test
    public void cancelAlarmRemovesTheAlarm() {
        DraraRenPushManager.setAlarm(2, 19, 0, activity, "Title", "Text");
        DraraRenPushManager.cancelAlarm(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsTheLatestNotificationOpeningUnity() {
        DraraRenPushManager.setAlarm(2, 19, 1, activity, "Old title", "Old text");
        fireAlarm();
        DraraRenPushManager.setAlarm(2, 19, 1, activity, "Title", "Text");
        // fireAlarm demands a single posted notification, so the second post must replace the
        // first.
        Notification notification = fireAlarm();

        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        int icon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        // getIdentifier returns 0 when the app_icon drawable is missing.
        assertNotEquals(0, icon);
        assertEquals(icon, notification.getSmallIcon().getResId());
        int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        // Masking lets the notification carry further flags.
        assertEquals(flags, notification.flags & flags);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private Notification fireAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
