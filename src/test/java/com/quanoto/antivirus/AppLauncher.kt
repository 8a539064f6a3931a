/*
 * Runs under Robolectric with native graphics on a 360 by 640 dp screen, so layout and drawing
 * give real pixels. launch follows the intent that StartActivity fires, builds that activity from
 * the same intent, and lets the main looper settle before it reads any views.
 */
package com.quanoto.antivirus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android's launcher does (StartActivity, then the screen it opens), prints the
 * visible texts of that screen and saves it as app/target/screen.png. Run by stubs/run_app.sh,
 * not by the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppLauncher {

    @Test
    fun launch() {
        // setup drives the activity through create, start, resume and visible, so StartActivity's
        // launch logic has run before its started intent is read.
        val start = Robolectric.buildActivity(StartActivity::class.java, launcherIntent()).setup().get()
        val opened = shadowOf(start).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(opened.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, opened).setup().get()
        idleMain()

        val root = screen.window.decorView
        println("Screen: ${screenClass.simpleName}")
        printTexts(root)
        // The bitmap takes the decor view's size after layout; createBitmap throws if the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is resolved against the working directory of the test JVM.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${File("target/screen.png").absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden views are skipped, and since isShown also checks ancestors, so is everything
        // under a hidden parent.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
