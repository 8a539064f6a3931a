/*
 * Room database whose only table is TimerItem, at schema version 1, with access through
 * timerItemDao().
 */
package com.quanoto.antivirus.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quanoto.antivirus.db.dao.TimerItemDao
import com.quanoto.antivirus.db.entity.TimerItem

@Database(
    entities = [TimerItem::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun timerItemDao(): TimerItemDao
}
