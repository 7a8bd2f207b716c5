/*
 * Runs the push flow once under Robolectric and prints each step instead of asserting. It checks
 * permissions, schedules an alarm with DraraRenPushManager, fires that alarm by hand, runs the
 * main looper so the broadcast is handled, and reads the title and text of the posted
 * notification. It then cancels the alarm and prints how many alarms remain.
 */
package drararen.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start: the game's part, then Android fires the alarm. */
@RunWith(RobolectricTestRunner.class)
public class DraraRenPushExample {

    @Test
    public void run() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        System.out.println("checkPermissions: " + DraraRenPushManager.checkPermissions(activity));
        DraraRenPushManager.setAlarm(2, 19, 1, activity, "Your dragon is hungry", "Come back and feed it!");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The shadow does not fire alarms on its own, so the earliest scheduled one is sent by
        // hand.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Running the queued main-looper work lets the fired broadcast post its notification
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws if the fired alarm posted nothing.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));

        DraraRenPushManager.cancelAlarm(activity);
        System.out.println("alarms left after cancelAlarm: " + alarms.getScheduledAlarms().size());
    }
}
