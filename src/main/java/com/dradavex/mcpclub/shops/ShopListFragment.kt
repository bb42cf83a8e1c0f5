/*
 * Shows one list of shops in a vertical RecyclerView, sorted by Shop's natural ordering, taking
 * the list from the fragment's arguments. newInstance packs the list into a Bundle, and
 * duringCreateView reads it back, builds a ShopAdapter and makes item clicks push a
 * ShopDetailFragment onto the parent tab fragment's stack. Later, updateList replaces the adapter
 * contents; while the adapter is still null, the adapter update is skipped.
 */
package com.dradavex.mcpclub.shops

import android.os.Bundle
import android.view.View
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.hideKeyboard
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class ShopListFragment : BaseFragment() {

    lateinit var recyclerViewSuite: RecyclerViewSuite

    override val layoutRes = R.layout.layout_recyclerview_only

    private var adapter: ShopAdapter? = null

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

        // The key "fullShopList" must match the one written in newInstance.
        val fullShopList: ArrayList<Shop>? = arguments!!.getParcelableArrayList<Shop>("fullShopList")
        // Only the empty state is set here; the loading indicator is cleared on the next step
        // either way.
        if (fullShopList == null || fullShopList.isEmpty()) {
            recyclerViewSuite.isEmpty(true)
        }

        recyclerViewSuite.isLoading(false)
        recyclerViewSuite.recyclerView.setPadding(12.dp(), 16.dp(), 12.dp(), 16.dp())
        recyclerViewSuite.recyclerView.addItemDecoration(VerticalSpacingItemDecoration(Constants.EIGHT_DP))

        adapter = ShopAdapter(context !!, fullShopList !!.sorted())
        // ShopAdapter is expected to put each row's Shop in the clicked view's tag; clicks on
        // views without a Shop tag do nothing.
        adapter !!.onItemClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The parent is cast to BaseTabFragment, which holds because ShopListsFragment
                // hosts these pages through its childFragmentManager.
                if (v !!.tag != null && v.tag is Shop) {
                    (parentFragment as BaseTabFragment).pushFragment(ShopDetailFragment.newInstance(v.tag as Shop), true, true)
                    this@ShopListFragment.view?.hideKeyboard(context)
                }
            }
        }
        recyclerViewSuite.setupLinearVertically(context !!, adapter !!)

    }

    /**
     * Called by ShopListPagerAdapter.setShopList; the empty view follows newList, so passing an
     * empty list shows the empty state.
     */
    fun updateList(newList: List<Shop>) {
        adapter?.setItemList(newList.sorted())
        recyclerViewSuite.isEmpty(newList.isEmpty())
    }


    companion object {
        fun newInstance(filterShopList: List<Shop>): ShopListFragment {
            val args = Bundle()
            args.putParcelableArrayList("fullShopList", ArrayList(filterShopList))
            val fragment = ShopListFragment()
            fragment.arguments = args
            return fragment
        }
    }

}// Required empty public constructor
