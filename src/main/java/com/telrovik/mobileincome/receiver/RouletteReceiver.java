/*
 * Posts one notification each time the reminder alarm is delivered; tapping it opens MainActivity.
 */
package com.telrovik.mobileincome.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.ui.activity.MainActivity;

/**
 * Fired by the alarm that MainActivity sets 25 hours after each launch: tells the user that the
 * roulette can be spun again, and opens the app when tapped.
 */
public class RouletteReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so each delivery replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across deliveries,
        // updating it rather than creating a new one each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon is a platform drawable, and auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.title_roulette_notification))
                .setContentText(context.getString(R.string.message_roulette_notification))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
