/*
 * Callback that SmartLocation calls with the exception when no location can be had.
 */
package com.quanoto.antivirus.map.location

interface OnGetLocationFailed {
    fun onGetLocationFailed(exception: Exception)
}
