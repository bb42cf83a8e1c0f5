/*
 * Posts the parking reminder when the alarm fires. It first checks the user's push setting, then
 * builds a PendingIntent that starts MainActivity with the parking-record redirect extra. The
 * message is formatted from the stored parking offset, and the notification goes out with high
 * priority, vibration and auto-cancel. Both the request code and the notification id come from the
 * current time.
 */
package com.dradavex.mcpclub.parking

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getParkingOffset
import com.dradavex.mcpclub.extensions.isReceivePush
import com.dradavex.mcpclub.extensions.lastDigits
import com.dradavex.mcpclub.extensions.toDurationStringSeparatedByText

/**
 * Receives the parking reminder alarm set by ParkingRecordDetailFragment and posts a notification
 * whose tap opens the parking record page (redirect 201).
 */
class ParkingAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // As with push messages, nothing is shown while the user has turned push off.
        if (!context.isReceivePush()) return

        val redirectIntent = Intent(context, MainActivity::class.java)
        redirectIntent.putExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE, Constants.REDIRECT_TYPE_PARKING_RECORD)
        // If a MainActivity is already in the task, the activities above it are cleared, so the
        // redirect does not stack another copy on top.
        redirectIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // A time-derived request code lets alarms fired at different moments get separate
        // PendingIntents, rather than one updated in place. FLAG_IMMUTABLE keeps the intent from
        // being altered by whoever fires it.
        val pendingIntent = PendingIntent.getActivity(
                context,
                System.currentTimeMillis().lastDigits(6),
                redirectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The saved offset is turned into text by toDurationStringSeparatedByText and placed in
        // the parking_alarm_notification string.
        val message = context.getString(R.string.parking_alarm_notification,
                context.getParkingOffset().toDurationStringSeparatedByText(context))
        val notificationBuilder = NotificationCompat.Builder(context, Constants.PARKING_NOTIFICATION_CHANNEL_ID)
                .setColor(context.getColorCompat(R.color.primary))
                .setSmallIcon(R.mipmap.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.app_icon))
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The time-derived id makes a later reminder a new notification rather than a replacement
        // for one still shown. If the service is not a NotificationManager, the as? cast yields
        // null and nothing is posted.
        notificationManager?.notify(System.currentTimeMillis().lastDigits(6), notificationBuilder.build())
    }
}
