/*
 * Supplies the two beacon tabs: position 0 is nearby and position 1 is stamps. Titles and
 * fragments are chosen by the same position, and any other position throws
 * IllegalArgumentException.
 */
package com.dradavex.mcpclub.ibeacon

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter

class BeaconPagerAdapter(context: Context, fm: FragmentManager) : BaseFragmentPagerAdapter(context, fm) {
    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return context.getString(R.string.beacon_tab_nearby)
            1 -> return context.getString(R.string.beacon_tab_stamp)
            else -> throw IllegalArgumentException("Unexpected Transportation Pager position")
        }
    }

    /**
     * Each call creates a fresh fragment, and whatever reuse happens is left to the base pager
     * adapter.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return BeaconNearbyFragment()
            1 -> return BeaconStampsFragment()
            else -> throw IllegalArgumentException("Unexpected Transportation Pager position")
        }
    }

    /**
     * Fixed at two tabs, nearby and stamps, and it must stay in step with getInitialCount.
     */
    override fun getCount(): Int = 2

    override fun getInitialCount(): Int = 2
}
