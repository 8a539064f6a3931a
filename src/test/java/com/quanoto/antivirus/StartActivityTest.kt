package com.quanoto.antivirus

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.quanoto.antivirus.ui.logo.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherShowsTheStartScreenAndOpensLogin() {
        val launch = launcherIntent()
        val activity = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()

        val title = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue(title.childCount > 0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
