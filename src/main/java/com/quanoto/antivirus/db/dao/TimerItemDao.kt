/*
 * Room access to TimerItem rows: active timers as observable LiveData, plus blocking reads,
 * replacing inserts, a single-row update and a full clear.
 */
package com.quanoto.antivirus.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.quanoto.antivirus.db.entity.TimerItem

@Dao
interface TimerItemDao {
    @Query("SELECT * FROM TimerItem WHERE active = 1")
    fun getActiveTimers() : LiveData<List<TimerItem>>

    @Query("SELECT * FROM TimerItem ORDER BY id")
    fun getAll(): MutableList<TimerItem>

    @Query("SELECT * FROM TimerItem WHERE id = :id LIMIT 1")
    fun getTimerById(id: Int): TimerItem

    /**
     * With REPLACE, an item whose id already exists overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(item: List<TimerItem>)

    @Update
    fun updateItem(item: TimerItem)

    @Query("DELETE FROM TimerItem")
    fun clear()
}
