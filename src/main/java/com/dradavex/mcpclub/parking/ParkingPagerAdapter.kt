/*
 * Supplies the four tabs of the parking screen, with titles taken from string resources by
 * position and each tab's fragment built when the pager asks for it. Positions 0 to 3 must agree
 * across getPageTitle, getItem and both counts, and any other position throws. The record tab
 * reads the saved Octopus number each time it is built. It opens on the entry form until a number
 * exists and on the detail page afterwards. Both pages are wrapped in a HostFragment so they can
 * push further pages.
 */
package com.dradavex.mcpclub.parking

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter
import com.dradavex.mcpclub.base.WebViewSuiteFragment
import com.dradavex.mcpclub.extensions.getOctopusNumber
import com.dradavex.mcpclub.libraries.HostFragment

class ParkingPagerAdapter(context: Context, fm: FragmentManager) : BaseFragmentPagerAdapter(context, fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.parking_tab_info)
            1 -> context.getString(R.string.parking_tab_record)
            2 -> context.getString(R.string.parking_tab_promo)
            3 -> context.getString(R.string.parking_tab_charge)
            else -> throw IllegalArgumentException("Unexpected Parking Pager position")
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ParkingInfoFragment()
            // Ask for the Octopus card number until one has been saved
            1 -> if (context.getOctopusNumber().isEmpty()) {
                HostFragment.newInstance(ParkingRecordFragment())
            } else {
                HostFragment.newInstance(ParkingRecordDetailFragment())
            }
            // The promo tab is a web page whose URL Configuration resolves from its parking-offer
            // key.
            2 -> WebViewSuiteFragment.newInstance(Configuration.getWebViewURL(Configuration.WEBVIEW_PARKING_OFFER))
            3 -> ParkingChargeFragment()
            else -> throw IllegalArgumentException("Unexpected Parking Pager position")
        }
    }

    override fun getCount(): Int {
        return 4
    }

    override fun getInitialCount(): Int {
        return 4
    }
}
