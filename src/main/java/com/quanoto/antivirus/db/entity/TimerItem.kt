/*
 * One Room row per timer, where an id of 0 lets Room generate the key.
 */
package com.quanoto.antivirus.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TimerItem(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var name: String = "",
    var description: String = "",
    var time: Long = 0L,
    var timeToFinish: Long = 0L,
    var active: Boolean = false
)
