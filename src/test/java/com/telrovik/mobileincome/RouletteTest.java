/*
 * Tests the roulette: a first spin wins coins that the server and the screen both show, and a
 * second spin the same day fails with no change. Each start schedules the reminder alarm, whose
 * delivery posts a notification that opens MainActivity.
 */
package com.telrovik.mobileincome;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.telrovik.mobileincome.receiver.RouletteReceiver;
import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import stub.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RouletteTest extends AppTest {

    private static void spin(MainActivity activity) {
        click(activity, R.id.roulette_cv);
        // Moves the main looper's clock 2 seconds on, so work the click schedules with a delay
        // runs before the wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theRouletteWinsOnceADayAndTheBalanceFollowsTheServer() throws Exception {
        final MainActivity activity = startMain().get();
        final ApiServer.User user = server.user(deviceId);
        spin(activity);
        // The success alert carries the won coins as an int, read here from the server balance.
        waitFor(() -> user.balance > 0 && alert(R.string.message_roulette_success_format, (int) user.balance) != null);
        ok(R.string.message_roulette_success_format, (int) user.balance);
        waitFor(() -> text(activity, R.id.balance_tv).equals(String.valueOf(user.balance)));

        float balance = user.balance;
        spin(activity);
        // The second spin on the same day is refused; neither the server balance nor the screen
        // balance changes.
        waitFor(() -> alert(R.string.message_roulette_failed) != null);
        assertEquals(balance, user.balance, 0);
        assertEquals(String.valueOf(balance), text(activity, R.id.balance_tv));
    }

    @Test
    public void eachStartSetsTheReminderWhoseNotificationOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startMain();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 25 hours is 90,000,000 ms after now in elapsed realtime, with a minute of leeway for the
        // time the test takes.
        assertEquals(25 * 60 * 60 * 1000, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 60 * 1000);
        assertEquals(RouletteReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent delivers the broadcast to RouletteReceiver once the looper
        // runs.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        List<Notification> notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
