/*
 * Shows a two-tab shopping and dining directory and loads the full shop and restaurant lists in
 * parallel. Each list response stores its list, and whichever of the two arrives second runs the
 * queued ready callbacks. The search button works only after both lists are loaded, and then opens
 * search over both lists together. Coupons and floor plans are also requested.
 */
package com.dradavex.mcpclub.shops

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry

class ShoppingDirectoryFragment : BaseTabFragment() {
    override val layoutRes = R.layout.fragment_shopping_directory

    override fun leftButtonRes(): Int = 0

    override fun rightButtonRes(): Int = R.drawable.main_btn_search

    override fun toolBarTitleRes(): Int = R.string.toolbar_shopping_directory

    /**
     * Each list stays null until its request succeeds, and both being non-null is the ready
     * condition.
     */
    var fullShopList: List<Shop>? = null
    var fullDiningList: List<Shop>? = null
    /**
     * Callbacks that wait for both lists to load; each runs at most once.
     */
    private val onShopsDataReadyListeners = ArrayList<() -> Unit>()

    fun isAllShopsDataReady(): Boolean = fullShopList != null && fullDiningList != null

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onRightButtonClick() {
        // Taps before both lists have loaded are ignored.
        if (!isAllShopsDataReady()) return
        // The new ArrayList gets shops first, then dining, so the two stored lists are left
        // unchanged.
        val shops = ArrayList<Shop>(fullShopList!!)
        shops.addAll(fullDiningList!!)
        pushFragment(ShopSearchFragment.newInstance(shops), popBackStack = true, shouldAdd = true)
    }

    override fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_shopping_directory_tabs)
        viewPager = rootView.findViewById(R.id.vp_shopping_directory)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_SHOP_DIRECTORY)

        viewPager.adapter = ShoppingDirectoryPagerAdapter(context!!, childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        APIManager.getAllShops(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this) {
            fullShopList = it
            // If dining arrived first, nothing runs until this shop response completes the pair.
            if (fullDiningList != null) runAllOnShopDataReadyListeners()
        })

        APIManager.getAllRestaurants(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this) {
            fullDiningList = it
            if (fullShopList != null) runAllOnShopDataReadyListeners()
        })

        // Response is not used here
        APIManager.getCoupons(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this) {

        })

        // Response is not used here
        APIManager.getFloorPlans().subscribe(APIResponseObserver(this) {

        })
    }

    /**
     * Queued callbacks run only when a list response completes the pair.
     */
    fun addOnShopDataReadyListener(callback: () -> Unit) {
        onShopsDataReadyListeners.add(callback)
    }

    private fun runAllOnShopDataReadyListeners() {
        onShopsDataReadyListeners.forEach { it() }
        // Clearing stops any later run from repeating callbacks that have already fired.
        onShopsDataReadyListeners.clear()
    }
}
