/*
 * Hosts the login navigation graph. On creation it copies saved login data from the
 * "Login_Settings" preferences into LogoViewModel's companion state, where the login fragments
 * read it. The stored name and password go through the view model's cryptoApi and are wrapped in a
 * UserFirstLogin. The refresh token is stored as read. Back on the login screen closes the task,
 * and a successful result for the write-permission request sets a shared flag.
 */
package com.quanoto.antivirus.ui.logo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.quanoto.antivirus.R
import com.quanoto.antivirus.retrofit.Refresh
import io.reactivex.plugins.RxJavaPlugins

/**
 * Activity hosting the login screens.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var navController: NavController
    /**
     * Scoped to this activity and created lazily on the first access below.
     */
    private val viewModel: LogoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        navController = findNavController(R.id.nav_login_host_fragment)

        // Undeliverable Rx errors are ignored
        RxJavaPlugins.setErrorHandler { }
        val sharedPreferences =
            getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)
        if (sharedPreferences != null) {
            val decryptUserName = viewModel.cryptoApi.decryptString(
                sharedPreferences.getString(
                    "User_Name",
                    ""
                ) ?: ""
            )
            val decryptUserPassword = viewModel.cryptoApi.decryptString(
                sharedPreferences.getString(
                    "User_Password",
                    ""
                ) ?: ""
            )
            // Defaults to false when never saved, unlike DescriptionFragment's starting value of
            // true.
            val userFirstLogin = sharedPreferences.getBoolean("User_First_login", false)
            val login = UserFirstLogin(decryptUserName, decryptUserPassword, userFirstLogin)
            LogoViewModel.liveUser.value = login
            // Only sets the flag to true, so a true left from earlier is never cleared here.
            if (login.password.isNotEmpty()) {
                LogoViewModel.safePassword = true
            }
            // This value does not pass through cryptoApi, unlike the name and password.
            val refresh =
                Refresh(sharedPreferences.getString("Refresh_Token", "") ?: "")
            LogoViewModel.refresh.value = refresh

        }
    }

    override fun onBackPressed() {
        // On the login screen, back closes this activity and those below it in the task instead of
        // popping the stack.
        if (navController.currentDestination?.id == R.id.loginFragment) {
            finishAffinity()
        } else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we're responding to, and that it was granted
        if (requestCode == REQUIRE_PERMISSIONS_WRITE_REQUEST_CODE && resultCode == RESULT_OK) {
            // A denied result or any other request code leaves the flag unchanged.
            LogoViewModel.storagePermissionGranted = true
        }

        // Called after the check so fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The request code matched in onActivityResult.
         */
        const val REQUIRE_PERMISSIONS_WRITE_REQUEST_CODE = 1001
    }

}
