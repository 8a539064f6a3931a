/*
 * Broadcast receiver that acts as its own lifecycle owner for each intent it receives. It moves
 * its fresh lifecycle to STARTED so it can observe active timers from TimerItemRepository. If the
 * latest finish time is still ahead, it starts CountDownService. It then moves the lifecycle to
 * DESTROYED, which makes LiveData drop the observer.
 */
package com.quanoto.antivirus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.quanoto.antivirus.db.entity.TimerItem
import com.quanoto.antivirus.db.repository.TimerItemRepository
import com.quanoto.antivirus.services.CountDownService

class BootReceiver : BroadcastReceiver(), LifecycleOwner {

    /**
     * Assigned only inside onReceive, so calling getLifecycle before a broadcast with a non-null
     * context throws.
     */
    private lateinit var lifecycleRegistry: LifecycleRegistry

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            Log.d(
                this.javaClass.simpleName,
                "BOOOOOOOOOOOT action-${intent.action} !!!"
            )
            context?.let {
                // A new registry is created for each broadcast, and STARTED makes the LiveData
                // observer active so it gets the current timer list.
                lifecycleRegistry = LifecycleRegistry(this)
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

                TimerItemRepository().getActiveTimers().observe(this, Observer<List<TimerItem>> { activeTimers ->
                    var latestTimer = 0L
                    activeTimers.forEach {
                        if (latestTimer < it.timeToFinish) {
                            latestTimer = it.timeToFinish
                        }
                    }
                    // Example: timers ending at now+60000 and now-5000 give latest = now+60000,
                    // which is after now, so the service starts.
                    if (latestTimer > System.currentTimeMillis()) {
                        CountDownService.startService(context)
                    }
                    Log.d(
                        this@BootReceiver.javaClass.simpleName,
                        "BOOOOOOOOOOOT timers-$activeTimers !!!"
                    )
                    // Destroying the lifecycle removes this observer, so later changes to the
                    // timer list do not run this block again.
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                })

            }
        }
    }
}
