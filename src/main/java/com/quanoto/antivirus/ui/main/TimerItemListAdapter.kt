/*
 * Shows each TimerItem as a row whose switch starts or stops a countdown, and reports every switch
 * change through the OnListInteractionListener. Turning a switch on stamps the item with an end
 * time and launches a coroutine in that row's holder scope. The coroutine rewrites the description
 * once a second until the end time passes, then puts the row and the item back to idle. Items are
 * mutated in place, so the list passed in and the visible rows share state. Each countdown belongs
 * to its holder: rebinding, recycling or switching off cancels the scope's children before the row
 * is changed.
 */
package com.quanoto.antivirus.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quanoto.antivirus.APP_INSTANCE
import com.quanoto.antivirus.R
import com.quanoto.antivirus.db.entity.TimerItem
import com.quanoto.antivirus.services.CountDownService

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [RecyclerView.Adapter] that displays a list of [TimerItem]s with a start/stop switch each.
 */
class TimerItemListAdapter(
    private var mValues: MutableList<TimerItem>,
    private val mListener: OnListInteractionListener?
) : RecyclerView.Adapter<TimerItemListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Passing false keeps the inflater from attaching the row, because RecyclerView adds it
        // itself.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_timer_item, parent, false)

        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = mValues.size

    // A recycled row stops counting down for the item it showed.
    override fun onViewRecycled(holder: ViewHolder) {
        holder.coroutineScope.coroutineContext.cancelChildren()
    }

    /**
     * Declared inner so that CheckListener, nested inside it, can reach the adapter's mListener.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val timerName: TextView = mView.findViewById(R.id.textViewTitle)
        val timerDescription: TextView = mView.findViewById(R.id.textViewValue)
        val switch: Switch = mView.findViewById(R.id.switch1)
        /**
         * Only the job's children are ever cancelled, so the job stays active and the same scope
         * can launch the next countdown after a rebind or toggle; cancelling the job itself would
         * make later launches do nothing. Dispatchers.Main keeps every view write on the main
         * thread.
         */
        val job: CompletableJob = SupervisorJob()
        var coroutineScope = CoroutineScope(Dispatchers.Main + job)

        fun bind(item: TimerItem) {
            // A reused holder drops the previous item's listener and countdown first.
            switch.setOnCheckedChangeListener(null)
            coroutineScope.coroutineContext.cancelChildren()
            timerName.text = item.name
            // Active rows leave the description alone, because the countdown overwrites it on its
            // first tick.
            if (!item.active) timerDescription.text = item.description
            switch.isChecked = false
            switch.isChecked = item.active
            val listener: CompoundButton.OnCheckedChangeListener = CheckListener(item)
            // Resumes the display for an item that is already running, counting toward its stored
            // timeToFinish rather than starting a fresh duration.
            if (item.active) startTimer(item, listener)
            // Attached after the state is set, so the isChecked writes above run no CheckListener.
            switch.setOnCheckedChangeListener(listener)

        }

        private fun startTimer(
            item: TimerItem,
            checkListener: CompoundButton.OnCheckedChangeListener
        ) {
            coroutineScope.launch() {
                timerDescription.setTextColor(
                    ContextCompat.getColor(
                        APP_INSTANCE,
                        R.color.text_color_counter
                    )
                )
                // Each pass recomputes the remaining time from the clock instead of subtracting
                // 1000, so late ticks don't make the display drift. If timeToFinish has already
                // passed, the loop is skipped and the row resets at once.
                var currentTime = System.currentTimeMillis()
                while (item.timeToFinish > currentTime) {
                    val timeDiff: Long = item.timeToFinish - currentTime
                    // Ids below 4 show hours:minutes:seconds with hours not wrapped, so 90,061,000
                    // ms gives 25:01:01. Other ids put a day count in front, and the same value
                    // gives 01, the days string, then 01:01:01. Each field subtracts the whole
                    // larger units already shown.
                    val text: String = if (item.id < 4)
                        String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(timeDiff),
                            TimeUnit.MILLISECONDS.toMinutes(timeDiff) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(timeDiff)
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(timeDiff) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeDiff)
                            )
                        )
                    else String.format(
                        "%02d${APP_INSTANCE.getString(R.string.days)} %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toDays(timeDiff),
                        TimeUnit.MILLISECONDS.toHours(timeDiff) - TimeUnit.DAYS.toHours(
                            TimeUnit.MILLISECONDS.toDays(timeDiff)
                        ),
                            TimeUnit.MILLISECONDS.toMinutes(timeDiff) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(timeDiff)
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(timeDiff) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeDiff)
                            )

                    )
                    timerDescription.text = text
                    // The delay suspends without blocking the main thread, and it is where
                    // cancelChildren takes effect, ending the loop before the next text write.
                    delay(1000)
                    currentTime = System.currentTimeMillis()
                }
                // Timer finished: reset the switch without triggering the listener
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = false
                switch.setOnCheckedChangeListener(checkListener)
                // A zero end time together with active set to false marks the item idle in memory.
                item.timeToFinish = 0
                timerDescription.setTextColor(
                    ContextCompat.getColor(
                        APP_INSTANCE,
                        R.color.colorPrimary
                    )
                )
                timerDescription.text = item.description
                item.active = false
            }
        }

        /**
         * A new listener is created on each bind for the item bound there, so a toggle always acts
         * on that item. It passes itself into startTimer so the reset at the end of a countdown
         * can reattach it.
         */
        inner class CheckListener(val item: TimerItem) :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                if (isChecked) {
                    CountDownService.startService(APP_INSTANCE)
                    // The end time is the duration plus now: time 60,000 with now T gives T +
                    // 60,000. startTimer counts toward this absolute value, so a row that is bound
                    // again later resumes the countdown where it should be.
                    item.timeToFinish = item.time + System.currentTimeMillis()
                    item.active = true
                    mListener?.updateTimer(item)
                    startTimer(item, this)


                } else {
                    // Stops the running loop before the reset, so it cannot write countdown text
                    // over the description afterwards.
                    coroutineScope.coroutineContext.cancelChildren()
                    item.timeToFinish = 0
                    item.active = false
                    mListener?.updateTimer(item)
                    timerDescription.setTextColor(
                        ContextCompat.getColor(
                            APP_INSTANCE,
                            R.color.colorPrimary
                        )
                    )

                    timerDescription.text = item.description
                }
            }
        }
    }

}
