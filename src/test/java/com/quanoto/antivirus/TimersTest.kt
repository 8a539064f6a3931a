/*
 * Tests the countdown timers: the switch in a timer row, row reuse in TimerItemListAdapter,
 * CountDownService finishing a timer whose end has passed, and the boot receiver restarting the
 * service. A TimerItemRepository reads and writes the stored timers directly. Before each test it
 * sets every timer inactive with timeToFinish 0 and clears the record of started services, so a
 * test sees only what it starts.
 */
package com.quanoto.antivirus

import android.app.NotificationManager
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quanoto.antivirus.db.repository.TimerItemRepository
import com.quanoto.antivirus.services.CountDownService
import com.quanoto.antivirus.ui.main.TimerItemListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 9 and 10 and the finished-timer toast of job 6.
 */
@RunWith(RobolectricTestRunner::class)
class TimersTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val repository = TimerItemRepository()

    @Before
    fun allTimersOff() {
        repository.getAll().forEach {
            repository.updateItem(it.copy(active = false, timeToFinish = 0))
        }
        shadowOf(app).clearStartedServices()
    }

    /**
     * Starts a timer by storing it as active with an absolute end time in epoch milliseconds,
     * bypassing both the UI and the service.
     */
    private fun startTimer(id: Int, timeToFinish: Long) =
        repository.updateItem(repository.getTimerById(id).copy(active = true, timeToFinish = timeToFinish))

    @Test
    fun switchStartsAndStopsTheCountdown() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findNavController(R.id.nav_main_host_fragment).navigate(R.id.timersFragment)
        // The list fills asynchronously, so the test waits until all four rows are present.
        idleMain { main.findViewById<RecyclerView>(R.id.list_of_timers)?.childCount == 4 }
        val row = main.findViewById<RecyclerView>(R.id.list_of_timers).getChildAt(0)
        assertEquals(app.getString(R.string.hand_washing), row.findViewById<TextView>(R.id.textViewTitle).text)

        val before = System.currentTimeMillis()
        row.findViewById<Switch>(R.id.switch1).performClick()
        idleMain()
        val started = repository.getTimerById(1)
        assertTrue(started.active)
        // The end time must be 40 s after the click: with before at 1000 ms, it lies between 41000
        // and the current time plus 40000.
        assertTrue(started.timeToFinish in before + 40000..System.currentTimeMillis() + 40000)
        assertEquals(CountDownService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Right after the start the row shows a running countdown between 30 and 49 seconds.
        assertTrue(row.findViewById<TextView>(R.id.textViewValue).text.matches(Regex("00:00:[34]\\d")))

        row.findViewById<Switch>(R.id.switch1).performClick()
        idleMain()
        assertFalse(repository.getTimerById(1).active)
        assertEquals(0L, repository.getTimerById(1).timeToFinish)
        // Switching off clears the end time and puts back the row's default duration text.
        assertEquals(app.getString(R.string.hand_washing_time), row.findViewById<TextView>(R.id.textViewValue).text)
    }

    @Test
    fun reusedRowLeavesItsTimerRunningAndAClosedListStopsCounting() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.main_menu_bottom)
        tabs.selectedItemId = R.id.main_menu_timers
        idleMain { main.findViewById<RecyclerView>(R.id.list_of_timers)?.childCount == 4 }
        val list = main.findViewById<RecyclerView>(R.id.list_of_timers)
        val adapter = list.adapter as TimerItemListAdapter
        val holder = list.getChildViewHolder(list.getChildAt(0)) as TimerItemListAdapter.ViewHolder
        holder.switch.performClick()
        idleMain()

        // The first timer's row is reused for the second timer, then for the first again.
        adapter.bindViewHolder(holder, 1)
        // Rebinding the row to another timer must not stop the first one, and the switch must show
        // the state of the timer it is now bound to.
        assertTrue(repository.getTimerById(1).active)
        assertFalse(holder.switch.isChecked)
        adapter.bindViewHolder(holder, 0)
        assertTrue(holder.switch.isChecked)

        tabs.selectedItemId = R.id.main_menu_main
        idleMain()
        // Leaving the timers tab must cancel the row's counting work, so the holder's job has no
        // children left.
        assertTrue(holder.job.children.none())
    }

    @Test
    fun serviceFinishesAPassedTimerAndTheMainScreenSaysSo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An end 1 ms in the past means the service should finish the timer on its first check.
        startTimer(1, System.currentTimeMillis() - 1)
        Robolectric.buildService(CountDownService::class.java).create().startCommand(0, 1)
        // The service looks every 10 s.
        idleMain(15000) { shadowOf(app).nextStoppedService != null }

        val timer = repository.getTimerById(1)
        assertFalse(timer.active)
        assertEquals(0L, timer.timeToFinish)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // The notification posted under id 1 must carry the timer's name as its title.
        assertEquals(timer.name, shadowOf(notifications).getNotification(1).extras.getString("android.title"))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == CountDownService.INTENT_FINISH_TIMER })
        idleMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Timer ${timer.name} completed!", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun bootRestartsTheServiceOnlyForATimerEndingLater() {
        // A timer that ended a second ago must not restart the service at boot; the wait uses the
        // receiver's log line because nothing else shows that the receiver ran.
        startTimer(2, System.currentTimeMillis() - 1000)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleMain { ShadowLog.getLogsForTag("BootReceiver").any { it.msg.contains("timers-") } }
        assertNull(shadowOf(app).nextStartedService)

        // A timer ending a minute from now does start CountDownService at boot.
        startTimer(3, System.currentTimeMillis() + 60000)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleMain { shadowOf(app).peekNextStartedService() != null }
        assertEquals(CountDownService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
