/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived serialises
 * the message's data map to JSON and reads it back as a PushNote. It drops the message if that
 * fails. When isReceivePush() allows, it builds a notification whose tap opens MainActivity with
 * the note's redirect type. attachBaseContext wraps the service context in the stored locale, so
 * resources such as the colour resolve under that locale.
 */
package com.dradavex.mcpclub.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import com.dradavex.mcpclub.Constants
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getLocaleObject
import com.dradavex.mcpclub.extensions.isReceivePush
import com.dradavex.mcpclub.extensions.lastDigits
import com.dradavex.mcpclub.extensions.wrapInLocale
import com.dradavex.mcpclub.extensions.LogD
import java.io.Serializable

/**
 * 服務類別，負責開啟通知
 */
class MCPFirebaseMessagingService : FirebaseMessagingService() {

    override fun attachBaseContext(newBase: Context?) {
        // A null newBase is passed to super as null, without wrapping.
        super.attachBaseContext(newBase?.wrapInLocale(newBase.getLocaleObject()))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        var pushNote: PushNote? = null
        try {
            // The round trip through Gson maps the "Notice" key onto message; a non-numeric
            // redirectType value makes fromJson throw, which leaves pushNote null.
            val json = Gson().toJson(remoteMessage?.data)
            LogD.d("PushNote", json)
            pushNote = Gson().fromJson(json, PushNote::class.java)
        } catch (ignored: Exception) {
        }

        // Covers both a thrown exception and a null remoteMessage, for which Gson writes "null"
        // and reads back null.
        if (pushNote == null) {
            LogD.e("PushNote", "Failed to parse Json object from server")
            return
        }

        if (isReceivePush()) {
            val intent = Intent(this, MainActivity::class.java)
            // The cast selects the Serializable overload of putExtra, so a missing redirect type
            // is stored as a null extra.
            intent.putExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE, pushNote.redirectType as Serializable?)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The request code comes from the current time, so successive pushes usually get
            // separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting an earlier one's
            // extras.
            val pendingIntent = PendingIntent.getActivity(
                    this,
                    System.currentTimeMillis().lastDigits(6),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val notificationBuilder = NotificationCompat.Builder(this, Constants.CLUB_NOTIFICATION_CHANNEL_ID)
                    .setColor(getColorCompat(R.color.primary))
                    .setSmallIcon(R.mipmap.icon_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.app_icon))
                    .setContentText(pushNote.message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(pushNote.message))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(System.currentTimeMillis().lastDigits(6).toString())

            if (pendingIntent != null)
                notificationBuilder.setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // The notification ID is also time-derived, so each push normally shows as its own
            // notification. The clock is read separately here, for the request code and for the
            // group, so the three values can differ.
            notificationManager?.notify(System.currentTimeMillis().lastDigits(6), notificationBuilder.build())
        }
    }
}
