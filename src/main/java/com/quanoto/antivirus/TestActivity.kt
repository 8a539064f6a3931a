/*
 * Resets the shared TestViewModel state and shows a quiz as non-swipeable pages. It builds one
 * TestResultItem per string in R.array.questions, gives the first six custom vagnost values, sums
 * every vagnost into totalVagnost and sets PAGE_COUNT. Only then is the adapter built, because its
 * page count reads PAGE_COUNT. Pages change only when TestViewModel.livePage emits a position.
 */
package com.quanoto.antivirus

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.quanoto.antivirus.ui.test.ResultFragment
import com.quanoto.antivirus.ui.test.TestFragment
import com.quanoto.antivirus.ui.test.TestResultItem
import com.quanoto.antivirus.ui.test.TestViewModel

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // Reset first because the loop below adds onto the current value, so a second launch would
        // otherwise keep the old sum.
        TestViewModel.totalVagnost = 0.0f
        val resItems = resources.getStringArray(R.array.questions).toMutableList()
        TestViewModel.testResult = mutableListOf<TestResultItem>().apply {
            for (quest in resItems) {
                add(TestResultItem(quest, 0, 0.03f))
            }
        }
        // Overrides the 0.03 default for the first six items, so the questions array needs at
        // least six entries or get throws; with eight questions the total is 2.58 + 2 × 0.03 =
        // 2.64.
        TestViewModel.testResult?.get(0)?.vagnost = 0.9f
        TestViewModel.testResult?.get(1)?.vagnost = 0.8f
        TestViewModel.testResult?.get(2)?.vagnost = 0.55f
        TestViewModel.testResult?.get(3)?.vagnost = 0.2f
        TestViewModel.testResult?.get(4)?.vagnost = 0.08f
        TestViewModel.testResult?.get(5)?.vagnost = 0.05f

        TestViewModel.testResult?.forEach {
            TestViewModel.totalVagnost = TestViewModel.totalVagnost.plus(it.vagnost)
        }
        TestViewModel.PAGE_COUNT = resItems.size

        setUpPageAdapter()
    }

    private fun setUpPageAdapter() {
        val pager = findViewById<ViewPager2>(R.id.test_viewpager)
        val adapter = MyFragmentPagerAdapter(supportFragmentManager, lifecycle)
        // Swiping is off, so the page changes only through the livePage observer below.
        pager.isUserInputEnabled = false
        pager.adapter = adapter
        pager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        TestViewModel.livePage.observe(this) {
            pager.currentItem = it
        }
    }

    private class MyFragmentPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm, lifecycle) {
        /**
         * One extra page for the result: with eight questions, positions 0–7 are TestFragment and
         * 8 is ResultFragment.
         */
        override fun getItemCount() = TestViewModel.PAGE_COUNT + 1

        override fun createFragment(position: Int): Fragment =
            if (position < TestViewModel.PAGE_COUNT) TestFragment.newInstance(position)
            else ResultFragment.newInstance()
    }
}
