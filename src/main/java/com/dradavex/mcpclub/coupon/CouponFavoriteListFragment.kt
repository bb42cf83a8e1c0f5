/*
 * Shows only the coupons marked as favorite in a vertical list, using APIManager.latestCoupons
 * when it is non-null and otherwise requesting coupons for the current language. Both paths filter
 * by favorite and hand the result to setupCouponList, which creates the adapter on the first call
 * and only replaces its items afterwards. The adapter is a fragment field, so it outlives a
 * rebuilt view and is reattached to the new RecyclerViewSuite. Tapping an item opens
 * CouponDetailFragment for the ECoupon stored in the tapped view's tag.
 */
package com.dradavex.mcpclub.coupon

import android.os.Bundle
import android.view.View
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class CouponFavoriteListFragment : BaseTabFragment() {

    override val layoutRes = R.layout.layout_recyclerview_only

    lateinit var recyclerViewSuite: RecyclerViewSuite

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

        recyclerViewSuite.recyclerView.addItemDecoration(VerticalSpacingItemDecoration(Constants.EIGHT_DP))


        // On a first view creation the adapter is still null and nothing happens here; on a later
        // one the kept adapter is attached before any data arrives.
        adapter?.let {
            recyclerViewSuite.setupLinearVertically(context!!, it)
        }

        // call webservice
        if (APIManager.latestCoupons == null) {
            APIManager.getCoupons(MCPApplication.currentLanguage)
                    .subscribe(APIResponseObserver(this) { eCoupons -> setupCouponList(filterByFavorite(eCoupons)) })
        } else {
            setupCouponList(filterByFavorite(APIManager.latestCoupons!!))
        }
    }

    private fun filterByFavorite(eCoupons: List<ECoupon>): List<ECoupon> {
        // isFavorite needs a Context, and context!! throws if the fragment is detached when the
        // response is delivered.
        return eCoupons.filter { it.isFavorite(context!!) }
    }

    private var adapter: CouponAdapter? = null

    private fun setupCouponList(eCoupons: List<ECoupon>) {
        // The first call creates, stores and attaches the adapter; later calls only swap its item
        // list.
        adapter.let {
            if (it == null) {
                val newAdapter = CouponAdapter(context!!, eCoupons)
                adapter = newAdapter
                newAdapter.onItemClickListener = View.OnClickListener { view ->
                    if (view.tag != null && view.tag is ECoupon) {
                        pushFragment(CouponDetailFragment.newInstance(view.tag as ECoupon), popBackStack = true, shouldAdd = true)
                    }
                }

                recyclerViewSuite.setupLinearVertically(context!!, newAdapter)
            } else {
                it.setItemList(eCoupons)
            }
        }
    }

    override fun hasToolbarShadow(): Boolean = true

    override fun toolBarTitleRes(): Int = R.string.coupon_favorite_list_toolbar
}
