package com.quanoto.antivirus

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The intent Android's launcher starts the app with.
 */
fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().packageManager
    .getLaunchIntentForPackage("com.quanoto.antivirus")!!

/**
 * Runs the main looper until [done] holds, waiting for work on other threads (HTTP, Rx, Room).
 */
fun idleMain(timeoutMillis: Long = 5000, done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + timeoutMillis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
    throw AssertionError("Timed out waiting on the main looper")
}

/**
 * Robolectric makes a new AppModule for each test, and each one starts Koin.
 */
abstract class AppTest {
    @org.junit.After
    fun stopKoin() {
        org.koin.core.context.stopKoin()
    }
}
