/*
 * Type-safe wrapper for the one required emailAddress navigation argument, converting to and from
 * a Bundle under that same key.
 */
package com.quanoto.antivirus.ui.logo

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ResetPasswordFragmentArgs(
    val emailAddress: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("emailAddress", this.emailAddress)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResetPasswordFragmentArgs {
            // An absent key and a null value both throw IllegalArgumentException, so callers must
            // always supply a string, possibly an empty one.
            bundle.setClassLoader(ResetPasswordFragmentArgs::class.java.classLoader)
            val __emailAddress : String
            if (bundle.containsKey("emailAddress")) {
                __emailAddress = bundle.getString("emailAddress") ?: throw IllegalArgumentException("Argument \"emailAddress\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"emailAddress\" is missing and does not have an android:defaultValue")
            }
            return ResetPasswordFragmentArgs(__emailAddress)
        }
    }
}
