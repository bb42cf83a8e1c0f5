/*
 * Supplies the four transport tabs. Each position from 0 to 3 maps to a title string and to a new
 * web view fragment for the matching configured URL. Both methods use the same order, so a tab's
 * title always matches its page. Any position outside 0..3 throws IllegalArgumentException.
 */
package com.dradavex.mcpclub.transport

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter
import com.dradavex.mcpclub.base.WebViewSuiteFragment

class TransportationPagerAdapter(context: Context, fm: FragmentManager): BaseFragmentPagerAdapter(context, fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 ->context.getString(R.string.transportation_tab_mtr)
            1 -> context.getString(R.string.transportation_tab_bus)
            2 -> context.getString(R.string.transportation_tab_minibus)
            3 -> context.getString(R.string.transportation_tab_shuttle)
            else -> throw IllegalArgumentException("Unexpected Transportation Pager position")
        }
    }

    /**
     * Builds a new fragment on every call. For example, position 2 gives a fragment loading the
     * URL configured for the minibus key.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> WebViewSuiteFragment.newInstance(Configuration.getWebViewURL(Configuration.WEBVIEW_TRANSPORTATION_MTR))
            1 -> WebViewSuiteFragment.newInstance(Configuration.getWebViewURL(Configuration.WEBVIEW_TRANSPORTATION_BUS))
            2 -> WebViewSuiteFragment.newInstance(Configuration.getWebViewURL(Configuration.WEBVIEW_TRANSPORTATION_MINIBUS))
            3 -> WebViewSuiteFragment.newInstance(Configuration.getWebViewURL(Configuration.WEBVIEW_TRANSPORTATION_SHUTTLE_BUS))
            else -> throw IllegalArgumentException("Unexpected Transportation Pager position")
        }
    }

    /**
     * Must stay equal to the number of branches above. A count of 5 would make the pager ask for
     * position 4, and both methods would throw.
     */
    override fun getCount(): Int = 4

    override fun getInitialCount(): Int = 4
}
