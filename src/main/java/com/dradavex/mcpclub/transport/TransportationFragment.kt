/*
 * Shows the transport section as a row of tabs over a swipeable pager. bindViews looks up the tab
 * strip and the pager. duringCreateView then logs a section event, builds the pager adapter from
 * the fragment's context and child fragment manager, and links the tabs to the pager, so the tab
 * titles come from the adapter.
 */
package com.dradavex.mcpclub.transport

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry

class TransportationFragment: BaseTabFragment() {
    override val layoutRes: Int = R.layout.fragment_transportation
    override fun toolBarTitleRes(): Int = R.string.toolbar_transport

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    private var adapter: TransportationPagerAdapter? = null

    override fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_transportation_tabs)
        viewPager = rootView.findViewById(R.id.vp_transportation_pager)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_TRANSPORT)
        adapter = TransportationPagerAdapter(context!!, childFragmentManager)
        // Keeps up to two pages on each side of the current one alive, so all four pages stay
        // loaded while tab 1 or tab 2 is shown.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }
}
