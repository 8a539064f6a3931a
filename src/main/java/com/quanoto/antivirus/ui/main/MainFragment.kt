/*
 * Hosts a two-page swipeable pager whose pages are the precautions and symptoms fragments, with a
 * tab strip kept in step with it. After the layout is inflated, onViewCreated builds the adapter,
 * sets it on the ViewPager2 and then attaches a TabLayoutMediator that labels each tab by its
 * position. The position constants in the adapter's companion are used both for tab labels and for
 * page creation, so the two must stay in agreement.
 */
package com.quanoto.antivirus.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quanoto.antivirus.R

/**
 * Main Fragment to show details about Symptones and Prevention
 * using ViewPage2 Swipable Tabs.
 */
class MainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPageAdapter(view)
    }

    private fun setUpPageAdapter(view: View) {
        val viewPager: ViewPager2 = view.findViewById(R.id.main_viewpager)
        // Pages are managed by childFragmentManager, so their saved state belongs to this fragment
        // rather than to the host activity.
        val pagerAdapter = MainFragmentPagerAdapter(
            childFragmentManager,
            lifecycle
        )
        viewPager.adapter = pagerAdapter

        val tabLayout: TabLayout = view.findViewById(R.id.main_tab)
        // The mediator must be attached after the adapter is set, because attach() reads the
        // adapter's item count to create one tab per page.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when (position) {
                MainFragmentPagerAdapter.PRECAUTIONS -> {
                    tab.text = getString(R.string.precaution)
                }
                MainFragmentPagerAdapter.SYMPTOMS -> {
                    tab.text = getString(R.string.symptoms)
                }
                else -> {
                    // Fallback label for any position that is not one of the two constants.
                    tab.text = getString(R.string.unknown)
                }
            }
        }.attach()
    }

    private class MainFragmentPagerAdapter(
        fm: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fm, lifecycle) {
        companion object {
            const val PRECAUTIONS = 0
            const val SYMPTOMS = 1
        }

        /**
         * Each call returns a new page instance, and any position other than SYMPTOMS falls back
         * to a precautions page.
         */
        override fun createFragment(position: Int): Fragment {
            when (position) {
                PRECAUTIONS -> {
                    return MainFragmentPrecautions.newInstance()
                }
                SYMPTOMS -> {
                    return MainFragmentSymptoms.newInstance()
                }
                else -> {
                    return MainFragmentPrecautions.newInstance()
                }
            }
        }

        /**
         * A count of 2 means the pager only asks for positions 0 and 1.
         */
        override fun getItemCount(): Int {
            return 2
        }
    }
}
