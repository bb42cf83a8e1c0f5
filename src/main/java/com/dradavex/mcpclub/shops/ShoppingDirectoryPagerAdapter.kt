/*
 * Supplies the directory's two pages, Shops at position 0 and Dining at position 1, each a
 * category fragment of the matching type.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter

class ShoppingDirectoryPagerAdapter(context: Context, fm: FragmentManager) : BaseFragmentPagerAdapter(context, fm) {
    override fun getInitialCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? = when (position) {
        0 -> context.getString(R.string.shopping_tab_shops)
        1 -> context.getString(R.string.shopping_tab_dining)
        else -> ""
    }

    /**
     * Only positions 0 and 1 are valid, because getCount returns 2; any other position throws.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ShopCategoriesFragment.newInstance(ShopCategoriesFragment.TYPE_SHOPPING)
        1 -> ShopCategoriesFragment.newInstance(ShopCategoriesFragment.TYPE_DINING)
        else -> throw IllegalArgumentException("Unexpected position for ShoppingDirectoryPagerAdapter!")
    }

    override fun getCount(): Int = 2
}
