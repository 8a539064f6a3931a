@file:JvmName("NewPasswordFragmentKt")

package com.quanoto.antivirus.ui.resetpassword

import android.content.Context
import android.content.Intent

/**
 * Reified T lets callers name the activity type without passing a Class object.
 */
inline fun <reified T> startLoginActivity(context: Context) {
    val intent = Intent(context.applicationContext, T::class.java)
    context.startActivity(intent)
}
