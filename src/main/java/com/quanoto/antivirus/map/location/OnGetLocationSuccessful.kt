/*
 * Callback that SmartLocation calls with the last known location and with each later update.
 */
package com.quanoto.antivirus.map.location

import android.location.Location

interface OnGetLocationSuccessful {
    fun onGetLocationSuccessful(location: Location)
}
