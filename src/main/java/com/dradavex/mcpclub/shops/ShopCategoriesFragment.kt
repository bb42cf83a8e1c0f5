/*
 * Shows the shopping or dining categories in a three-column grid, with the kind chosen by the
 * "type" argument. The parent must be a ShoppingDirectoryFragment, which reports whether all shop
 * data is ready. Until it is, an overlay covers the grid and clicks are ignored. A click on a tile
 * pushes a ShopListsFragment for that category onto the parent tab.
 */
package com.dradavex.mcpclub.shops

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.GridSpacingItemDecoration
import com.dradavex.mcpclub.widget.DarkenLoadingOverlay
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class ShopCategoriesFragment : BaseFragment() {
    companion object {
        val TYPE_SHOPPING = 1
        val TYPE_DINING = 2

        /**
         * Stores the type under "type", which duringCreateView reads back.
         */
        fun newInstance(type: Int): ShopCategoriesFragment {
            val args = Bundle()
            val f = ShopCategoriesFragment()
            args.putInt("type", type)
            f.arguments = args
            return f
        }
    }

    override val layoutRes = R.layout.layout_recyclerview_only

    lateinit var recyclerViewSuite: RecyclerViewSuite
    lateinit var allShopsLoadingOverlay: View

    private var adapter: ShopCategoriesAdapter? = null
    private var type = 0

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
        recyclerViewSuite.recyclerView.setPadding(
                Constants.SIXTEEN_DP, Constants.SIXTEEN_DP,
                Constants.SIXTEEN_DP, Constants.SIXTEEN_DP
        )
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // Cover the grid until the parent has finished loading all shops
        if (!(parentFragment as ShoppingDirectoryFragment).isAllShopsDataReady()) {
            // The overlay is only created when data is not ready yet, and the parent's listener
            // hides it once loading completes.
            allShopsLoadingOverlay = DarkenLoadingOverlay(context!!)
            (rootView as ViewGroup).addView(allShopsLoadingOverlay)

            (parentFragment as ShoppingDirectoryFragment).addOnShopDataReadyListener {
                allShopsLoadingOverlay.visibility = View.GONE
            }
        }

        // A missing key falls back to TYPE_SHOPPING. If there are no arguments at all, the type is
        // 0, which is not TYPE_SHOPPING, so the dining request below is made.
        type = arguments?.getInt("type", TYPE_SHOPPING) ?: 0

        recyclerViewSuite.recyclerView.addItemDecoration(GridSpacingItemDecoration(3, Constants.FOUR_DP, false))
        val observer = APIResponseObserver<List<ShopCategory>>(this) {
            setupShopCategories(it)
        }
        // On first creation the adapter is still null, so the grid is only set up here when the
        // view is rebuilt with an adapter that was already kept.
        adapter?.let {
            recyclerViewSuite.setupGrid(context!!, it, 3)
        }

        val categoriesObservable = if (type == TYPE_SHOPPING)
            APIManager.getShopCategories(MCPApplication.currentLanguage, getString(R.string.shopping_category_all))
        else
            APIManager.getDiningCategories(MCPApplication.currentLanguage, getString(R.string.shopping_category_all))

        categoriesObservable.subscribe(observer)
    }

    private fun setupShopCategories(shopCategories: List<ShopCategory>) {
        // Reuses the existing adapter with the new list; otherwise it builds the adapter, wires
        // clicks and attaches the grid, which happens only once.
        adapter?.setItemList(shopCategories) ?: run {
            adapter = ShopCategoriesAdapter(context!!, shopCategories).apply {
                onItemClickListener = View.OnClickListener {
                    val item = it.tag
                    if (item != null && item is ShopCategory) {
                        // Matches the loading overlay, so a category cannot be opened before all
                        // shops are loaded.
                        if (!(parentFragment as ShoppingDirectoryFragment).isAllShopsDataReady()) {
                            return@OnClickListener
                        }

                        (parentFragment as BaseTabFragment).pushFragment(ShopListsFragment.newInstance(type, item.id, item.name), true, true)
                        Flurry.logEvent(Flurry.EVENT_SHOP_CLICK, item.name)
                    }
                }
            }.also {
                recyclerViewSuite.setupGrid(context!!, it, 3)
            }
        }
    }
}
