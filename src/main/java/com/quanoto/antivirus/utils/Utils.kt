/*
 * Provides helpers for number formatting, scaling resource bitmaps, reading the locale and
 * describing the device. Both locale-string helpers build on getProgramLocale, while getDevice
 * depends on getUUID, which saves a random identifier on first use and returns it later.
 */
package com.quanoto.antivirus.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.quanoto.antivirus.retrofit.Device
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID

/**
 * For example, 3.14159f.format(2) gives "3.14".
 */
fun Float.format(digits: Int): String =
    String.format("%.${digits}f", this)

fun formatNumber(n: Int) : String {
    var resStr = ""
    try {
        // Groups thousands, so 1234567 becomes "1,234,567".
        val df = DecimalFormat("#,##0")
        resStr = df.format(n)
    } catch (e: Exception){
        resStr = n.toString()

    } finally {
        // Returning from finally yields resStr from whichever branch ran.
        return resStr
    }
}

fun changeBitmap(context: Context, drawable: Int, width: Int, height: Int): Bitmap {
    val b = BitmapFactory.decodeResource(context.resources, drawable)
    return Bitmap.createScaledBitmap(b, width, height, false)
}
fun getProgramLocale(context: Context): Locale {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        context.resources.configuration.locale
    } else {
        // From N on, configuration holds a locale list and index 0 is the primary one.
        context.resources.configuration.locales[0]
    }
}

fun getCurrentLocale(context: Context): com.quanoto.antivirus.retrofit.Locale {
    // For example, en_US becomes "en-us".
    val locale = getProgramLocale(context).toString().toLowerCase().replace('_', '-')
    return com.quanoto.antivirus.retrofit.Locale(locale)
}

fun getStringLocale(context: Context): String {
    return getProgramLocale(context).toString().toLowerCase().replace('_', '-')
}

// Returns the stored device UUID, generating and saving a new one if none exists yet
fun getUUID(context: Context): String {
    val sPref: SharedPreferences? = context.getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)
    var uuid = sPref?.getString("Device_UUID", "") ?: ""
    // An empty result means no identifier was stored, or the preferences were null.
    if(uuid.isEmpty()){
        uuid = UUID.randomUUID().toString()
        sPref?.edit()?.apply {
            putString("Device_UUID", uuid)
            apply()
        }
    }
    return uuid
}

fun getDevice(context: Context): Device{
    return Device(getUUID(context), "Android OS", Build.VERSION.RELEASE, "${Build.BRAND} - ${Build.MODEL}", "covid_app_0.5.8")
}
