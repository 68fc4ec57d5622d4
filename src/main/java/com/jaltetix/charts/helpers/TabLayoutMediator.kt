package com.jaltetix.charts.helpers

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * Keeps a TabLayout's tabs in step with a ViewPager2's pages; onConfigureTabCallback sets up the
 * tab of each page. The work is done by material's own mediator.
 */
class TabLayoutMediator(tabLayout: TabLayout, viewPager: ViewPager2, onConfigureTabCallback: OnConfigureTabCallback) {

    fun interface OnConfigureTabCallback {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    private val mediator = com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager) { tab, position ->
        onConfigureTabCallback.onConfigureTab(tab, position)
    }

    fun attach() = mediator.attach()
}
