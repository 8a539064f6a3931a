package com.quanoto.antivirus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.quanoto.antivirus.ui.logo.LoginActivity
import io.reactivex.plugins.RxJavaPlugins

class StartActivity : AppCompatActivity() {

    companion object {
        const val UPDATE_KEY: String = "UPDATE_KEY"
        const val TEST_TAG = "TEST_TAG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity)
        startActivity(Intent(this, LoginActivity::class.java))
        val extras: Bundle? = intent.extras
        // Only a launch carrying the "google.message_id" extra opens the site and finishes;
        // finish() does not end onCreate, so the rest of it still runs.
        if (extras != null && extras.keySet().contains("google.message_id")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example")))
            finish()
        }
        checkIfUserComesFromNotification()
        // The empty handler drops every undeliverable RxJava error silently instead of letting it
        // crash the app.
        RxJavaPlugins.setErrorHandler { }
    }

    private fun checkIfUserComesFromNotification() {
        // check for any data passed to this intent
        val updateNeeded: Boolean = intent.getBooleanExtra(UPDATE_KEY, false)
        Log.i(TEST_TAG, "checkIfUserComesFromNotification called. updateNeeded = $updateNeeded")
        // This path leaves the activity open behind the browser.
        if (updateNeeded) {
            // open the website when an update is needed
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://vendor.example")
                )
            )
        }
    }
}
