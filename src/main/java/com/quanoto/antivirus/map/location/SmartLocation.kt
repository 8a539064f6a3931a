/*
 * Turns LocationManager fixes into callbacks. The constructor schedules activateGPS, which checks
 * the permission, picks a provider, replays the last known fix and registers one shared listener
 * for updates. activateGPS is public and may run more than once; each run unregisters that
 * listener before registering it again.
 */
package com.quanoto.antivirus.map.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * The user's location from Android's LocationManager. It starts once the caller has set its
 * listeners: the last known location, then each update, goes to the success listener; a missing
 * permission goes to [requestPermission]; no enabled provider or a refused request goes to the
 * failed listener.
 */
class SmartLocation(private val activity: Activity, private val requestPermission: () -> Unit) {

    /**
     * Both listeners are optional: while one is null, the fixes or failures meant for it are
     * dropped without notice.
     */
    private var onSuccessful: OnGetLocationSuccessful? = null
    private var onFailed: OnGetLocationFailed? = null
    private val locationManager =
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * One listener instance lives as long as this object, so removeUpdates in activateGPS can undo
     * the registration a previous run made.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            onSuccessful?.onGetLocationSuccessful(location)
        }

        // Only fixes are used. Status and provider changes are ignored, so a provider switched off
        // after the start reports nothing to the failed listener.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    init {
        // Posting defers the first run until the current main-thread message ends, so listeners
        // set right after the constructor are already in place.
        Handler(Looper.getMainLooper()).post { activateGPS() }
    }

    fun setOnGetLocationSuccessful(listener: OnGetLocationSuccessful) {
        onSuccessful = listener
    }

    fun setOnGetLocationFailed(listener: OnGetLocationFailed) {
        onFailed = listener
    }

    fun activateGPS() {
        // Only fine location is checked. Without it, the caller's callback handles the request and
        // nothing is registered.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission()
            return
        }
        // GPS comes first, and the network provider is used only when GPS is disabled; for
        // example, GPS off and network on gives NETWORK_PROVIDER.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            onFailed?.onGetLocationFailed(IllegalStateException("No location provider is enabled"))
            return
        }
        try {
            // A cached fix, if any, goes through the same path as live updates, so the success
            // listener can fire before any update arrives.
            locationManager.getLastKnownLocation(provider)?.let { listener.onLocationChanged(it) }
            locationManager.removeUpdates(listener)
            // Updates come at most once every 10000 ms and only after a move of at least 100
            // metres.
            locationManager.requestLocationUpdates(provider, 10_000L, 100f, listener)
        } catch (e: SecurityException) {
            onFailed?.onGetLocationFailed(e)
        }
    }
}
