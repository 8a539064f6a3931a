/*
 * Host activity that sets up the toolbar, silences otherwise undeliverable RxJava errors and links
 * the bottom navigation bar to the NavController. Tab taps go through its own listener, which
 * navigates to the matching fragment. While the activity is resumed, a receiver handles
 * timer-finished broadcasts by showing a toast with the timer's name. Pressing back on a secondary
 * tab switches to the main tab, and pressing it on the main tab closes the task.
 */
package com.quanoto.antivirus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quanoto.antivirus.db.repository.TimerItemRepository
import com.quanoto.antivirus.services.CountDownService
import com.quanoto.antivirus.ui.main.MainViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController

    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Matches only the timer-finished action that CountDownService broadcasts.
     */
    private val filter = IntentFilter(CountDownService.INTENT_FINISH_TIMER)
    /**
     * Created on the first resume and then reused. It is registered in onResume and unregistered
     * in onPause, so broadcasts are handled only while the activity is in the foreground.
     */
    private var receiver: CountDownReceiver? = null
    private val timerItemRepository = TimerItemRepository()
    private val viewModel: MainViewModel by viewModels()

    companion object {
        const val REQUEST_GPS = 11
        private var disposableProfile: Disposable? = null
        private var disposableGetFirstTimeResult: Disposable? = null
        // Shared by every instance and set in onCreate. Reading it before any activity has been
        // created throws UninitializedPropertyAccessException.
        lateinit var menu: Menu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Swallow otherwise undeliverable RxJava errors
        RxJavaPlugins.setErrorHandler { }

        navController = findNavController(R.id.nav_main_host_fragment)
        // The selection listener set below replaces the one this call installs, so tab taps go
        // through onNavigationItemSelectedListener.
        findViewById<BottomNavigationView>(R.id.main_menu_bottom).setupWithNavController(
            navController
        )

        bottomNavigationView = findViewById(R.id.main_menu_bottom)
        bottomNavigationView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // Tapping the tab that is already selected only logs, and no navigate call is made.
        bottomNavigationView.setOnNavigationItemReselectedListener {
            Log.i("bottomNavigationView", "Navigation to the same fragment. Ignoring navigation")
        }

        menu = bottomNavigationView.menu
    }

    override fun onResume() {
        super.onResume()
        // Keeps the same receiver object so unregisterReceiver in onPause always gets the instance
        // that was registered.
        if (receiver == null) {
            receiver = CountDownReceiver()
        }
        registerReceiver(receiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume. It is skipped only if no receiver has been
        // created.
        receiver?.let { unregisterReceiver(it) }
    }

    override fun onBackPressed() {
        when {
            navController.currentDestination?.id == R.id.mainFragment -> {
                // Finishes this activity and all activities below it in the task, instead of
                // popping back through the main destination.
                finishAffinity()
            }
            navController.currentDestination?.id == R.id.mapsFragment -> {
                // Changing the selected item runs the selection listener, which navigates to
                // mainFragment rather than popping the back stack.
                bottomNavigationView.selectedItemId = R.id.main_menu_main
            }
            navController.currentDestination?.id == R.id.timersFragment -> {
                bottomNavigationView.selectedItemId = R.id.main_menu_main
            }
            navController.currentDestination?.id == R.id.profileFragment -> {
                bottomNavigationView.selectedItemId = R.id.main_menu_main
            }
            else -> {
                // Any other destination falls back to the default back handling.
                super.onBackPressed()
            }
        }
    }

    /**
     * Returning true marks the tapped item as selected. Unknown ids return false, so the selection
     * stays the same.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.main_menu_map -> {
                    navController.navigate(R.id.mapsFragment)
                    true
                }
                R.id.main_menu_main -> {
                    navController.navigate(R.id.mainFragment)
                    true
                }
                R.id.main_menu_timers -> {
                    navController.navigate(R.id.timersFragment)
                    true
                }
                R.id.main_menu_profile -> {
                    navController.navigate(R.id.profileFragment)
                    true
                }
                else -> false
            }
        }


    /**
     * Check permissions results.
     */
    private fun verifyPermissions(grantResults: IntArray): Boolean {
        // An empty result array, such as from a cancelled request, counts as not granted.
        if (grantResults.isEmpty()) {
            return false
        }
        // A single denied permission makes the whole check fail.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    inner class CountDownReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == CountDownService.INTENT_FINISH_TIMER) {
                // A missing extra gives -1, which is passed on to getTimerById unchanged.
                val timeId = intent.getIntExtra(CountDownService.INTENT_TIMER_ID, -1)
                val timer = timerItemRepository.getTimerById(timeId)
                // Builds the message from the localized "timer" string, the timer's name and the
                // localized "completed" string, ending with "!".
                Toast.makeText(
                    applicationContext, getString(R.string.timer) + " " + timer.name
                            + " " + getString(R.string.completed) + "!", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
