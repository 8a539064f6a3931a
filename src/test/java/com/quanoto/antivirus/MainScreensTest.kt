/*
 * Robolectric tests of MainActivity's bottom navigation, the precaution and symptom lists, the
 * self-test in TestActivity and NoScrollViewPager. Each test builds a fresh MainActivity and idles
 * the main looper, so navigation and list binding finish before anything is asserted.
 */
package com.quanoto.antivirus

import android.animation.ArgbEvaluator
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.quanoto.antivirus.controls.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Jobs 6, 7, 8, 13 and 14: the bottom bar and its back rules, the two lists, the self-test, the
 * profile tab and the pager that ignores swipes.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest : AppTest() {

    companion object {
        @BeforeClass
        @JvmStatic
        fun noStatistics() {
            // A closed port on this machine: the map tab's requests fail and are logged.
            System.setProperty("covid.url", "http://localhost:1/")
        }
    }

    /**
     * setup brings the activity to resumed and visible, and the idle then runs the queued fragment
     * transactions and posts.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleMain() }

    /**
     * Gives the id of the destination now shown in the main nav host, and throws if there is none.
     */
    private fun MainActivity.destination() = findNavController(R.id.nav_main_host_fragment).currentDestination!!.id

    private fun MainActivity.select(item: Int) {
        // Setting selectedItemId goes through the same item listener as a tap, so navigation
        // happens as a user would trigger it.
        findViewById<BottomNavigationView>(R.id.main_menu_bottom).selectedItemId = item
        idleMain()
    }

    @Test
    fun bottomBarOpensEachTabAndBackLeadsToMainThenOut() {
        val activity = mainScreen()
        assertEquals(R.id.mainFragment, activity.destination())
        // Each tab is opened from the main destination, checked, then left with back, which must
        // return to mainFragment every time.
        for ((item, destination) in listOf(
            R.id.main_menu_map to R.id.mapsFragment,
            R.id.main_menu_timers to R.id.timersFragment,
            R.id.main_menu_profile to R.id.profileFragment
        )) {
            activity.select(item)
            assertEquals(destination, activity.destination())
            activity.onBackPressed()
            idleMain()
            assertEquals(R.id.mainFragment, activity.destination())
        }
        // Back on mainFragment, with nothing left to pop, finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun profileTabShowsNothing() {
        val activity = mainScreen()
        activity.select(R.id.main_menu_profile)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_main_host_fragment)!!
        // The nav host's primary navigation fragment is the shown destination, and a null view
        // means it created no layout.
        assertNull(host.childFragmentManager.primaryNavigationFragment!!.view)
    }

    private fun dialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun rows(activity: MainActivity, list: Int): RecyclerView {
        // Waits until the list has at least one row. findViewById may return null before the tab's
        // view exists, which the elvis operator turns into 0.
        idleMain { activity.findViewById<RecyclerView>(list)?.childCount ?: 0 > 0 }
        return activity.findViewById(list)
    }

    @Test
    fun rowIconOpensTheDetailsOfEachList() {
        val activity = mainScreen()
        val precautions = rows(activity, R.id.main_recycler_precautions)
        // The first row's label must be the first precaution, and its icon must open
        // precautions_details[0].
        assertEquals("Wash your hands", precautions.getChildAt(0).findViewById<TextView>(R.id.main_item_text).text)
        precautions.getChildAt(0).findViewById<View>(R.id.main_item_image).performClick()
        val details = activity.resources.getStringArray(R.array.precautions_details)[0]
        assertEquals(details, dialogMessage())

        // Tab 1 shows the symptoms, and checking row 1 against symptoms_details[1] shows that the
        // index is kept past the first row.
        activity.findViewById<TabLayout>(R.id.main_tab).getTabAt(1)!!.select()
        val symptoms = rows(activity, R.id.main_recycler_symptoms)
        symptoms.getChildAt(1).findViewById<View>(R.id.main_item_image).performClick()
        assertEquals(
            activity.resources.getStringArray(R.array.symptoms_details)[1],
            dialogMessage()
        )
    }

    @Test
    fun selfTestGivesTheWeightedResult() {
        val main = mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab).getTabAt(1)!!.select()
        // Waits until the symptoms tab holds button_test before clicking it.
        idleMain { main.findViewById<View>(R.id.button_test) != null }
        // Robolectric does not start a launched activity by itself, so this helper checks the
        // started intent and builds TestActivity from it.
        fun startTest(): TestActivity {
            main.findViewById<View>(R.id.button_test).performClick()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(TestActivity::class.java.name, started.component!!.className)
            return Robolectric.buildActivity(TestActivity::class.java, started).setup().get()
        }
        // Back on the first page closes the test.
        startTest().let {
            page(it, it.findViewById(R.id.test_viewpager), 0).findViewById<View>(R.id.test_button_back).performClick()
            assertTrue(it.isFinishing)
        }

        val test = startTest()
        val questions = test.resources.getStringArray(R.array.questions)
        // The weights below assume at least six questions.
        assertTrue(questions.size >= 6)
        val pager = test.findViewById<ViewPager2>(R.id.test_viewpager)
        // Yes to the first, third and last questions, no to the rest.
        for (page in questions.indices) {
            val view = page(test, pager, page)
            assertEquals(questions[page], view.findViewById<TextView>(R.id.test_message).text)
            val next = view.findViewById<Button>(R.id.test_button_next)
            // Next starts disabled on every page until an answer is picked.
            assertFalse(next.isEnabled)
            view.findViewById<View>(if (page == 0 || page == 2 || page == questions.lastIndex) R.id.checkBox_yes else R.id.checkBox_no).performClick()
            // Clicking next is what moves the pager, and page then checks that currentItem has
            // moved.
            next.performClick()
        }
        // After the last question, the result page sits at position questions.size.
        val result = page(test, pager, questions.size).findViewById<TextView>(R.id.percent_text)
        // The first six questions weigh 0.9, 0.8, 0.55, 0.2, 0.08 and 0.05, and each later one
        // weighs 0.03; the six alone sum to 2.58.
        val total = 0.9f + 0.8f + 0.55f + 0.2f + 0.08f + 0.05f + (questions.size - 6) * 0.03f
        // The yes answers add 0.9, 0.55 and 0.03. With seven questions, the total is 2.61 and the
        // share is 1.48 / 2.61, about 0.567.
        val share = (0.9f + 0.55f + 0.03f) / total
        // One decimal and a percent sign: a share of 0.567 gives "56.7 %". String.format uses the
        // default locale.
        assertEquals(String.format("%.1f %%", share * 100), result.text)
        // The expected colour blends from best_resultColor at a share of 0 to worst_resultColor at
        // a share of 1.
        val colour = ArgbEvaluator().evaluate(
            share, test.getColor(R.color.best_resultColor), test.getColor(R.color.worst_resultColor)
        )
        assertEquals(colour, result.currentTextColor)
    }

    private fun page(activity: TestActivity, pager: ViewPager2, position: Int): View {
        // Advances the main looper by two seconds, so page changes settle before currentItem is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(position, pager.currentItem)
        // FragmentStateAdapter tags each page fragment "f" plus its item id, and with the default
        // ids the item id equals the position.
        return activity.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    @Test
    fun noScrollViewPagerIgnoresSwipesUntilEnabled() {
        val pager = NoScrollViewPager(RuntimeEnvironment.getApplication())
        // A minimal adapter with two pages, where each page is an empty View that also serves as
        // its own key.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(container.context).also { container.addView(it) }
        }
        val now = SystemClock.uptimeMillis()
        // A single down event is enough, because the pager decides at the start of a gesture
        // whether it takes it.
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // While scrolling is disabled, both the touch handler and the intercept handler refuse the
        // event.
        assertFalse(pager.onTouchEvent(down))
        assertFalse(pager.onInterceptTouchEvent(down))
        // disableScroll(false) turns scrolling back on, after which the pager consumes the same
        // down event.
        pager.disableScroll(false)
        assertTrue(pager.onTouchEvent(down))
    }
}
