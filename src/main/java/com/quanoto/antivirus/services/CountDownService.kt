/*
 * Runs a foreground service that polls the active timers every ten seconds and finishes any whose
 * end time has passed. The first start command posts the ongoing notification and subscribes to
 * the repository's active-timer LiveData. Each emission replaces the timer list, recomputes the
 * latest end time and restarts the polling coroutine. A finished timer is marked inactive through
 * the repository, announced by a broadcast carrying its id, and shown as an alarm-style
 * notification. The loop stops the service once the current time reaches the latest end time, and
 * isStarted prevents setup from running twice while it runs.
 */
package com.quanoto.antivirus.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.quanoto.antivirus.MainActivity
import com.quanoto.antivirus.R
import com.quanoto.antivirus.db.entity.TimerItem
import com.quanoto.antivirus.db.repository.TimerItemRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CountDownService : LifecycleService() {

    companion object {
        /**
         * Broadcast action sent when a timer finishes; receivers read the timer id under
         * INTENT_TIMER_ID.
         */
        const val INTENT_FINISH_TIMER = "INTENT_FINISH_TIMER"
        /**
         * Key used with two value types: an Int timer id in the broadcast and a Boolean true in
         * the intents that open MainActivity.
         */
        const val INTENT_TIMER_ID = "INTENT_TIMER_ID"

        fun startService(context: Context) {
            // A service started this way must call startForeground soon after, which
            // onStartCommand does on its first run.
            ContextCompat.startForegroundService(
                context,
                Intent(context, CountDownService::class.java)
            )
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, CountDownService::class.java))
        }
    }

    /**
     * Shared by the ongoing notification and the per-timer alarm notifications, so both post to
     * the same channel.
     */
    private val CHANNEL_ID = "ForegroundService InTime"
    /**
     * Set by the first start command so later ones skip setup; cleared by the polling loop just
     * before it stops the service.
     */
    private var isStarted = false
    /**
     * Polling interval in milliseconds: 1000 * 10 = 10 seconds.
     */
    private val delayTimeout = 1000L * 10

    /**
     * cancelChildren on this job cancels a running loop but leaves the job active, so the scope
     * can launch again.
     */
    private var job = SupervisorJob()
    private var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Latest timeToFinish among the active timers, compared against System.currentTimeMillis;
     * stays 0 when the list is empty.
     */
    private var maxTimerTime = 0L
    private var timers: List<TimerItem> = arrayListOf()
    private val timerItemRepository: TimerItemRepository = TimerItemRepository()

    /**
     * Binding is not supported; the super call is kept so LifecycleService can update its
     * lifecycle state.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        if (!isStarted) {
            isStarted = true

            Log.d(javaClass.simpleName, "onStartCommand()...")

            createNotificationChannel()
            val notificationIntent =
                Intent.makeRestartActivityTask(ComponentName(this, MainActivity::class.java))
            notificationIntent.putExtra(INTENT_TIMER_ID, true)
            notificationIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )

            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0)

            val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.foreground_service))
                .setContentText(getString(R.string.timers_is_started))
                .setSmallIcon(R.drawable.ic_info)
                .setContentIntent(pendingIntent)
                .build()

            // Notification id 100 promotes the service to foreground, meeting the
            // startForegroundService requirement.
            startForeground(100, notification)

            // Using the service as LifecycleOwner ends this subscription when the service is
            // destroyed.
            timerItemRepository.getActiveTimers().observe(this,
                Observer {
                    timers = it
                    // Reset before the scan so a shorter list can't keep an old maximum; for
                    // example, end times 5000 and 9000 give 9000.
                    maxTimerTime = 0

                    for (item in timers) {
                        if (maxTimerTime < item.timeToFinish) {
                            maxTimerTime = item.timeToFinish
                        }
                    }

                    Log.d(
                        javaClass.simpleName,
                        "START TIMERS, max time: $maxTimerTime"
                    )
                    // Every emission restarts polling with the new list, so the first check always
                    // comes one full interval after an update.
                    startTimer()
                }
            )
        }

        return START_NOT_STICKY
    }

    private fun startTimer() {
        // Cancels any previous loop so that only one loop polls at a time.
        coroutineScope.coroutineContext.cancelChildren()
        coroutineScope.launch {
            while (true) {
                delay(delayTimeout)

                val currentTime = System.currentTimeMillis()

                // notify activity and remove old timer items
                timers.forEach {
                    // Strict comparison: a timer ending exactly at currentTime waits for the next
                    // tick.
                    if (it.timeToFinish < currentTime) {
                        notifyTimerFinished(it)
                    }
                }

                Log.d(
                    javaClass.simpleName,
                    "tick; currentTime: $currentTime; max time: $maxTimerTime; total timers: ${timers.size}"
                )

                // stop service
                if (currentTime >= maxTimerTime) {
                    // Cleared so that a later start command runs setup again. With an empty list,
                    // maxTimerTime is 0, so the first tick reaches this point.
                    isStarted = false
                    // With a Context argument this resolves to the companion's stopService, which
                    // stops this service; onDestroy then cancels the scope's children.
                    stopService(applicationContext)
                    break
                }
            }
        }
    }

    private fun notifyTimerFinished(timerItem: TimerItem) {
        Log.d(javaClass.simpleName, "timer ${timerItem.name} is over, sending broadcast to activity...")

        // Mutates the same object held in timers, then persists it through the repository.
        timerItem.timeToFinish = 0
        timerItem.active = false
        timerItemRepository.updateItem(
            timerItem
        )

        // The broadcast carries only an action, so it reaches receivers registered for
        // INTENT_FINISH_TIMER.
        val intent = Intent(INTENT_FINISH_TIMER)
        intent.putExtra(INTENT_TIMER_ID, timerItem.id)
        sendBroadcast(intent)

        showNotification(timerItem)
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; creating an existing id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel =
                NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(javaClass.simpleName, "onDestroy()")

        // Cancels the polling loop if the service is destroyed before the loop breaks.
        coroutineScope.coroutineContext.cancelChildren()
    }

    /**
     * Registers a channel under the same CHANNEL_ID, but with localized name and description
     * strings.
     */
    private fun createPushNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    private fun showNotification(timerItem: TimerItem) {
        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.putExtra(INTENT_TIMER_ID, true)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent
        // with a new one.
        val pendingIntent =
            PendingIntent.getActivity(
                this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT
            )

        // Timer id 3 selects a different suffix string from every other timer.
        val passed = getString(if (timerItem.id == 3) R.string.passed_1 else R.string.passed)

        // Default alarm sound, played on the alarm stream below so the alarm volume applies.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(timerItem.name)
            .setContentText(timerItem.description + ' ' + passed)
            .setSmallIcon(R.drawable.ic_timer)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .setSound(soundUri,AudioManager.STREAM_ALARM)
            .setVibrate(longArrayOf(500, 500, 500))
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(this)) {
            // Using the timer id as the notification id means a later notice for the same timer
            // replaces the earlier one.
            notify(timerItem.id, builder.build())
        }
    }
}
