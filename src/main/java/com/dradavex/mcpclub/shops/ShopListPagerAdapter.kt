/*
 * Supplies three ShopListFragment pages to a ViewPager: page 0 shows the full list, page 1 only
 * shops whose mallId equals Shop.MALL_ID_CENTRAL, and page 2 those with Shop.MALL_ID_DISCOVERY.
 * getItem builds each page from fullShopList when the pager first needs it. setShopList replaces
 * the stored list and pushes freshly filtered lists into page fragments that already exist. Both
 * paths share the same position-to-filter mapping, so a change to one must be made in the other.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter

class ShopListPagerAdapter(context: Context, fm: FragmentManager, private var fullShopList: List<Shop>?) : BaseFragmentPagerAdapter(context, fm) {

    private val initialCount = 3

    override fun getInitialCount(): Int = initialCount

    /**
     * Only page 0 gets a text title; pages 1 and 2 get empty titles, and ShopListsFragment shows
     * images over those tabs.
     */
    override fun getPageTitle(position: Int): CharSequence? = when (position) {
        0 -> context.getString(R.string.all)
        else -> ""
    }


    fun setShopList(shopList: List<Shop>) {
        fullShopList = shopList

        // Pages not yet created are not updated here, but getItem will read the new fullShopList
        // when they are.
        for (pos in 0 until count) {
            val fragment = getInstantiatedFragment(pos)
            if (fragment is ShopListFragment) {
                when (pos) {
                    0 -> fragment.updateList(fullShopList !!) // would never be null !!!
                    1 -> fragment.updateList(filter(Shop.MALL_ID_CENTRAL))
                    2 -> fragment.updateList(filter(Shop.MALL_ID_DISCOVERY))
                }
            }
        }
    }

    /**
     * Valid positions are 0 to 2, matching getCount; any other position throws.
     */
    override fun getItem(position: Int): Fragment {

        return when (position) {
            0 -> ShopListFragment.newInstance(fullShopList !!)
            1 -> ShopListFragment.newInstance(filter(Shop.MALL_ID_CENTRAL))
            2 -> ShopListFragment.newInstance(filter(Shop.MALL_ID_DISCOVERY))
            else -> throw IllegalArgumentException("Unexpected position for ShopListPagerAdapter!")
        }
    }

    /**
     * A linear scan that keeps the original order, e.g. five shops of which two have this mallId
     * yields those two; sorting happens later in ShopListFragment.
     */
    private fun filter(mall: String): List<Shop> {
        val shopList = mutableListOf<Shop>()
        for (shop in fullShopList !!) {
            if (shop.mallId == mall)
                shopList.add(shop)
        }
        return shopList
    }

    /**
     * Must stay equal to the number of cases handled in getItem and setShopList.
     */
    override fun getCount(): Int = 3

}// parameter "position" between 0 and count-1
