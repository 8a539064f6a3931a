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
        if (intent.extras != null) {
            if (intent != null) {
                val extras: Bundle? = getIntent().extras
                if (extras != null) {
                    val keys: Set<String?> = extras.keySet()
                    // Only a launch carrying the "google.message_id" extra opens the site and
                    // finishes; finish() does not return, so the rest of onCreate still runs.
                    if (keys != null && keys.contains("google.message_id")) {
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"))
                        startActivity(intent)
                        finish()
                    }
                }
            }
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
