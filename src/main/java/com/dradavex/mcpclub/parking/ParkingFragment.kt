package com.dradavex.mcpclub.parking

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.libraries.HostFragment

/**
 * Parking tab: info, record, promo and charge pages. The tab's root is made with no arguments;
 * newInstance is for pushing it on other tabs at a given page.
 */
class ParkingFragment : BaseTabFragment() {

    override val layoutRes: Int = R.layout.fragment_parking

    override fun toolBarTitleRes(): Int = R.string.menu_parking

    // The root of the parking tab has nothing to go back to.
    override fun leftButtonRes(): Int = if (arguments == null) 0 else super.leftButtonRes()

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    override fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_parking_tabs)
        viewPager = rootView.findViewById(R.id.vp_parking_pager)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // Pages use the child manager, so they belong to this fragment, and onBackPressed can pop
        // the record page's own stack.
        viewPager.adapter = ParkingPagerAdapter(context!!, childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        // Only pages made by newInstance move away from page 0; ViewPager clamps an index past the
        // last page.
        arguments?.let { viewPager.currentItem = it.getInt("tab", 0) }
    }

    // The record page is a HostFragment with its own back stack.
    override fun onBackPressed(): Boolean = HostFragment.handleBackPressed(childFragmentManager)

    companion object {
        // The "tab" key must match the one read in duringCreateView.
        fun newInstance(tab: Int): ParkingFragment = ParkingFragment().apply { arguments = Bundle().apply { putInt("tab", tab) } }
    }
}
