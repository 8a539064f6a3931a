/*
 * Wraps the timer DAO of the app database, reached through the global APP_INSTANCE. On the first
 * read of an empty table it seeds four default timers with localized titles and descriptions. The
 * other methods pass straight through to the DAO.
 */
package com.quanoto.antivirus.db.repository

import androidx.lifecycle.LiveData
import com.quanoto.antivirus.APP_INSTANCE
import com.quanoto.antivirus.R
import com.quanoto.antivirus.db.entity.TimerItem

class TimerItemRepository {

    fun getAll(): MutableList<TimerItem> {
        var items = APP_INSTANCE.appDatabase.timerItemDao().getAll()
        // Seeding happens only when the DAO returns no rows, so stored items are returned
        // unchanged and the defaults are never inserted again.
        if (items.isEmpty()){
            val handTitle = APP_INSTANCE.getString(R.string.hand_washing)
            val handDescription = APP_INSTANCE.getString(R.string.hand_washing_time)
            val maskTitle = APP_INSTANCE.getString(R.string.mask_change)
            val maskDescription = APP_INSTANCE.getString(R.string.mask_change_time)
            val testTitle = APP_INSTANCE.getString(R.string.take_a_test)
            val testDescription = APP_INSTANCE.getString(R.string.take_a_test_day)
            val quarantineTitle = APP_INSTANCE.getString(R.string.quarantine)
            val quarantineDescription = APP_INSTANCE.getString(R.string.quarantine_day)
            // The fourth arguments, read as milliseconds, are 40000 = 40 s; 2*1000*60*60 =
            // 7,200,000 = 2 h; 24 h = 86,400,000; and 14 days = 1,209,600,000, which is below
            // Int's 2,147,483,647.
            items = mutableListOf(
                TimerItem(1, handTitle, handDescription, 40000,0, false),
                TimerItem(2, maskTitle, maskDescription, 2 * 1000 * 60 * 60,0, false),
                TimerItem(3, testTitle, testDescription, 24 * 1000 * 60 * 60,0, false),
                TimerItem(4, quarantineTitle, quarantineDescription,
                    14 * 1000 * 60 * 60 * 24, 0, false)
            )
            // The caller gets this same list, with the fixed ids 1 to 4.
            APP_INSTANCE.appDatabase.timerItemDao().insertItems(items)
        }
        return items
    }

    fun updateItem(item: TimerItem) {
        APP_INSTANCE.appDatabase.timerItemDao().updateItem(item)
    }

    fun getActiveTimers(): LiveData<List<TimerItem>> {
        return APP_INSTANCE.appDatabase.timerItemDao().getActiveTimers()
    }

    fun getTimerById(timerId: Int): TimerItem{
        return APP_INSTANCE.appDatabase.timerItemDao().getTimerById(timerId)
    }
}
