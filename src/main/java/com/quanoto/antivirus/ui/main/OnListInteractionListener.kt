/*
 * Declares one callback through which a list asks to update a TimerItem.
 */
package com.quanoto.antivirus.ui.main

import com.quanoto.antivirus.db.entity.TimerItem

interface OnListInteractionListener {

    fun updateTimer(item: TimerItem)
}
