/*
 * Receives a deep link that opened the app with a view action and passes its full text to a shared
 * static LiveData on LogoViewModel, where the reset-password fragment reads the uid and token from
 * it.
 */
package com.quanoto.antivirus.ui.resetpassword

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quanoto.antivirus.R
import com.quanoto.antivirus.ui.logo.LogoViewModel

class NewPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_password_activity)
        val action = intent.action
        val linkData = intent.dataString

        if (Intent.ACTION_VIEW == action && linkData != null) {

            LogoViewModel.liveResetPasswordString.value = linkData.toString()


        }

    }

}
