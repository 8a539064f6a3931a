/*
 * Turns each incoming push message into a notification that opens StartActivity with the update
 * flag set. For every message it ensures the channel exists, copies the title and body from the
 * message's notification payload, and posts the result under a random id. New tokens are only
 * logged.
 */
package com.quanoto.antivirus.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.quanoto.antivirus.R
import com.quanoto.antivirus.StartActivity
import java.util.Random

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    private val TAG = FirebaseMessagingService::class.java.simpleName
    private val CHANNEL_ID = "Updates Chanel"

    override fun onNewToken(refreshedToken: String) {
        Log.d(TAG, "Refreshed token: \n $refreshedToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        createNotificationChannel()
        val generator = Random()
        // Id in 0..59999; two messages can draw the same id, and the later one then replaces the
        // earlier notification.
        val notificationId: Int = generator.nextInt(60000)

        val intent = Intent(this, StartActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK discards the existing task, so StartActivity opens
            // as its new root.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(StartActivity.UPDATE_KEY, true)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so every notification opens the same intent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val data = remoteMessage.data
        Log.i(TAG, "dataFromRemoteMessage: \n $data")

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_app_main)
            .setContentTitle(remoteMessage.notification?.title ?: "")
            .setContentText(remoteMessage.notification?.body ?: "")
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)

        val notification: Notification = builder.build()
        val managerCompat = NotificationManagerCompat.from(this)
        managerCompat.notify(notificationId, notification)
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Channel for receiving updates"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)

            val notificationManager =
                getSystemService(NotificationManager::class.java)
            // The safe call skips channel creation if getSystemService returns null.
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
