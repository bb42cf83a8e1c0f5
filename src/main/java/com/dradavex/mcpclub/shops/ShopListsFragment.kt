/*
 * A shopping-directory screen that filters APIManager's cached shops or restaurants by a category
 * id and shows the result in a three-tab ViewPager through ShopListPagerAdapter. newInstance
 * stores the category type, category id and toolbar title in the arguments. duringCreateView reads
 * them, picks latestShops when the type equals Shop.TYPE_SHOPPING and latestRestaurants otherwise,
 * then wires up the pager and tabs. Tabs 1 and 2 are paired with image views whose drawables
 * switch between _0 and _1 variants on unselect and select. Selecting tab 2 also switches the
 * indicator colour to accent2 until that tab is unselected.
 */
package com.dradavex.mcpclub.shops

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.base.BaseTabFragment

class ShopListsFragment : BaseTabFragment() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    lateinit var ivFakeTabCentral: ImageView
    lateinit var ivFakeTabDiscovery: ImageView


    override val layoutRes = R.layout.fragment_shop_list

    private var adapter: ShopListPagerAdapter? = null
    private var shopList: List<Shop>? = null

    override fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_shop_list_tabs)
        viewPager = rootView.findViewById(R.id.vp_shop_list)

        ivFakeTabCentral = rootView.findViewById(R.id.iv_fake_tab_central)
        ivFakeTabDiscovery = rootView.findViewById(R.id.iv_fake_tab_discovery)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // arguments could be null
        val categoryType: Int? = arguments?.getInt(CATEGORY_TYPE)
        // A missing category id falls back to an empty string when passed to
        // filterShopByCategoryID.
        val categoryId: String? = arguments?.getString(CATEGORY_ID)

        // For example, a categoryType of Shop.TYPE_SHOPPING filters latestShops, while a null or
        // any other value filters latestRestaurants.
        shopList = APIManager.filterShopByCategoryID(if (categoryType != null && categoryType == Shop.TYPE_SHOPPING) APIManager.latestShops
                else APIManager.latestRestaurants, categoryId ?: "")
        // childFragmentManager makes each page a child of this fragment, which is what
        // ShopListFragment's parentFragment cast relies on.
        adapter = ShopListPagerAdapter(context !!, childFragmentManager, shopList)
        viewPager.adapter = adapter

        // The tabs are created from the adapter's page titles, so only tab 0 shows text.
        tabLayout.setupWithViewPager(viewPager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Tab 1 only swaps its image; the indicator colour is changed only for tab 2.
                    1 -> ivFakeTabCentral.setImageDrawable(ContextCompat.getDrawable(context !!, R.drawable.tab_central_0))
                    2 -> {
                        ivFakeTabDiscovery.setImageDrawable(ContextCompat.getDrawable(context !!, R.drawable.tab_discovery_0))

                        // when this Tab unselected, other Tab must be selected
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context !!, R.color.accent))
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Each selected state shows the _1 drawable, mirroring the _0 drawable set in
                    // onTabUnselected.
                    1 -> ivFakeTabCentral.setImageDrawable(ContextCompat.getDrawable(context !!, R.drawable.tab_central_1))
                    2 -> {
                        ivFakeTabDiscovery.setImageDrawable(ContextCompat.getDrawable(context !!, R.drawable.tab_discovery_1))

                        // when this Tab selected
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context !!, R.color.accent2))
                    }
                }
            }

        })
    }

    @StringRes
    override fun toolBarTitleRes(): Int {
        return R.string.toolbar_shopping_directory
    }

    /**
     * Returns null when no title was passed or the arguments are absent.
     */
    override fun toolbarTitleString(): String? {
        return arguments?.getString(KEY_TITLE)
    }


    companion object {
       /**
        * These keys are shared by newInstance and the readers in duringCreateView and
        * toolbarTitleString.
        */
       private const val CATEGORY_TYPE = "categoryType"
       private const val CATEGORY_ID = "categoryId"
       private const val KEY_TITLE = "toolbarTitle"

        /**
         * typeId is later compared with Shop.TYPE_SHOPPING to choose shops or restaurants;
         * toolbarTitle may be null.
         */
        fun newInstance(typeId: Int, categoryId: String, toolbarTitle: String?): ShopListsFragment {
            val args = Bundle()
            args.putInt(CATEGORY_TYPE, typeId)
            args.putString(CATEGORY_ID, categoryId)
            args.putString(KEY_TITLE, toolbarTitle)
            val fragment = ShopListsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}// Required empty public constructor
