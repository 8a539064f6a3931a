/*
 * Starts StartActivity from the launcher intent and checks three things: exactly one visible text
 * view shows Antivirus, LoginActivity is the next activity started, and the start screen itself
 * stays open.
 */
package com.quanoto.antivirus

import android.view.View
import android.widget.TextView
import com.quanoto.antivirus.ui.logo.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest : AppTest() {

    @Test
    fun launcherShowsTheStartScreenAndOpensLogin() {
        val activity = Robolectric.buildActivity(StartActivity::class.java, launcherIntent()).setup().get()

        val texts = ArrayList<View>()
        activity.window.decorView.findViewsWithText(texts, "Antivirus", View.FIND_VIEWS_WITH_TEXT)
        // Only shown TextViews count, so a hidden match elsewhere in the view tree does not
        // satisfy the check.
        assertEquals(1, texts.count { it is TextView && it.isShown })
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.isFinishing)
    }
}
