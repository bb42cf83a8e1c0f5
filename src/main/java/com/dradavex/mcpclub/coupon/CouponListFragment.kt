/*
 * Lists coupons for the current language with a dropdown that narrows them by shop category, and a
 * toolbar button that opens the favorites list. combineLatest joins the category request and the
 * coupon request, so nothing is shown until both have emitted. On each combined emission the named
 * categories are stored, the dropdown is refilled and the adapter is created or updated. A
 * dropdown selection filters the adapter by the chosen category's id, toggles the empty state and
 * scrolls back to the top. Tapping a coupon opens CouponDetailFragment for the ECoupon in the
 * view's tag.
 */
package com.dradavex.mcpclub.coupon

import android.os.Bundle
import android.util.Pair
import android.view.View
import com.asksira.dropdownview.DropDownView
import com.asksira.dropdownview.OnDropDownSelectionListener
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.shops.ShopCategory
import com.dradavex.mcpclub.widget.RecyclerViewSuite
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class CouponListFragment : BaseTabFragment() {

    override val layoutRes = R.layout.fragment_coupon_list

    private lateinit var recyclerViewSuite: RecyclerViewSuite
    private lateinit var dropDownFilter: DropDownView

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_coupon_recycler)
        // With clipToPadding turned off, items scroll through the 16dp padding instead of being
        // cut off at its edge.
        recyclerViewSuite.recyclerView.setPadding(Constants.SIXTEEN_DP, Constants.SIXTEEN_DP, Constants.SIXTEEN_DP, Constants.SIXTEEN_DP)
        recyclerViewSuite.recyclerView.clipToPadding = false
        recyclerViewSuite.recyclerView.addItemDecoration(VerticalSpacingItemDecoration(Constants.EIGHT_DP))

        dropDownFilter = rootView.findViewById(R.id.dropdown_coupon_filter)
    }

    override fun onRightButtonClick() {
        pushFragment(CouponFavoriteListFragment(), popBackStack = true, shouldAdd = true)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_COUPON)

        // The adapter is a fragment field that survives view recreation, so a rebuilt view gets
        // the existing adapter before new data arrives.
        adapter?.let {
            recyclerViewSuite.setupLinearVertically(context!!, it)
        }

        val categoryListObservable = APIManager.getShopCategories(MCPApplication.currentLanguage, getString(R.string.coupon_filter_all))

        // call webservice
        val couponListObservable = APIManager.getCoupons(MCPApplication.currentLanguage)

        // combineLatest emits only after each source has emitted once, then again whenever either
        // one emits, pairing the newest categories with the newest coupons.
        val combinedListObservable = Observable.combineLatest(categoryListObservable, couponListObservable, BiFunction { categories: List<ShopCategory>, coupons: List<ECoupon> -> Pair(categories, coupons) })

        combinedListObservable.subscribe(APIResponseObserver(this) { pair ->
            // Only named categories get a dropdown entry, so the stored list keeps only those and
            // dropdown positions index it. It is stored before the listener is installed because
            // the listener reads it.
            categoryList = pair.first.filter { it.name != null }
            // Null-named categories are skipped both here and in the stored list, so positions
            // line up: for categories A("All"), B(null), C("Food") the dropdown shows "All" and
            // "Food", categoryList is [A, C], and picking position 1 filters by C's id.
            setupFilter(pair.first)
            setupCouponList(pair.second)
        })
    }

    private var categoryList: List<ShopCategory>? = null

    private fun setupFilter(shopCategories: List<ShopCategory>) {
        val categoryNames: ArrayList<String> = ArrayList()
        for (item in shopCategories) {
            if (item.name != null) {
                categoryNames.add(item.name!!)
            }
        }

        dropDownFilter.setDropDownListItem(categoryNames)
        dropDownFilter.setSelectingPosition(0)
        dropDownFilter.setOnSelectionListener(object : OnDropDownSelectionListener {
            override fun onItemSelected(view: DropDownView?, which: Int) {
                // If either the adapter or the category list has not been set yet, the selection
                // is ignored.
                adapter?.let {
                    categoryList?.let { categoryList ->
                        it.filter(categoryList[which].id)
                        // itemCount is read after filtering, so the empty state reflects the
                        // chosen category.
                        recyclerViewSuite.isEmpty(it.itemCount == 0)
                        recyclerViewSuite.recyclerView.smoothScrollToPosition(0)
                    }
                }
            }
        })
    }

    private var adapter: CouponAdapter? = null

    private fun setupCouponList(eCoupons: List<ECoupon>) {
        // The first call creates and attaches the adapter; later emissions only replace its items
        // and the list its filter starts from.
        adapter.let {
            if (it == null) {
                val newAdapter = CouponAdapter(context!!, eCoupons)
                adapter = newAdapter
                // Items without an ECoupon tag are ignored, so the cast below cannot fail.
                newAdapter.onItemClickListener = View.OnClickListener { view ->
                    if (view.tag != null && view.tag is ECoupon) {
                        pushFragment(CouponDetailFragment.newInstance(view.tag as ECoupon),
                                popBackStack = true, shouldAdd = true)
                    }
                }

                recyclerViewSuite.setupLinearVertically(context!!, newAdapter)
            } else {
                // The full list has to be replaced as well as the shown items; otherwise a later
                // dropdown selection would filter the older coupons.
                it.fullCouponList = eCoupons
                it.setItemList(eCoupons)
            }
        }
    }

    override fun hasToolbarShadow(): Boolean = true

    override fun rightButtonRes(): Int = R.drawable.btn_fav_on_1

    override fun toolBarTitleRes(): Int = R.string.toolbar_coupon

}
