/*
 * Checks two ways a push message reaches StartActivity under Robolectric: the notification that
 * FirebaseMessagingService posts, whose tap intent carries UPDATE_KEY, and a launcher start that
 * carries a message id extra. Each test builds StartActivity with that intent. It then reads the
 * starts through opened, which drains Robolectric's queue of started activities and reverses it so
 * that index 0 is the first start. Both tests expect LoginActivity first and a view intent for the
 * site second, and only the launch with a message id expects the activity to finish.
 */
package com.quanoto.antivirus

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.quanoto.antivirus.services.FirebaseMessagingService
import com.quanoto.antivirus.ui.logo.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 12 and the notification launches of job 1.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest : AppTest() {

    /**
     * A getter, so each access fetches the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The activities [activity] started, in order (Robolectric hands out the latest first). */
    private fun opened(activity: StartActivity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()

    @Test
    fun messageNotificationOpensTheSiteThroughStartActivity() {
        val message = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Update")
            putString("gcm.n.body", "A new version is out")
        }
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(message))

        // single() fails the test if the service posted no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Update", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new version is out", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra(StartActivity.UPDATE_KEY, false))

        // setup() runs the lifecycle through resume, so any starts made there are queued before
        // opened reads them.
        val start = Robolectric.buildActivity(StartActivity::class.java, tap).setup().get()
        val intents = opened(start)
        assertEquals(LoginActivity::class.java.name, intents[0].component!!.className)
        assertEquals(Intent.ACTION_VIEW, intents[1].action)
        assertEquals("https://vendor.example", intents[1].dataString)
        assertFalse(start.isFinishing)
    }

    @Test
    fun launchFromAPushMessageOpensTheSiteAndFinishes() {
        val start = Robolectric.buildActivity(
            StartActivity::class.java, launcherIntent().putExtra("google.message_id", "0:1")
        ).setup().get()
        val intents = opened(start)
        assertEquals(LoginActivity::class.java.name, intents[0].component!!.className)
        assertEquals("https://vendor.example", intents[1].dataString)
        assertTrue(start.isFinishing)
    }
}
