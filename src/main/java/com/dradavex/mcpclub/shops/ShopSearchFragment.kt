/*
 * Shows a searchable shop list, filtering the shops passed in as an argument by name each time the
 * search toolbar reports new input. The matches go to a tabbed pager adapter, and a text view
 * shows the result count. The toolbar is created lazily with this fragment as its listener. The
 * list is read in duringCreateView, and if it is missing the fragment pops itself before any
 * adapter exists. Selecting tab 1 or 2 swaps images on two overlay ImageViews, and tab 2 also
 * changes the indicator colour.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.hideKeyboard
import com.dradavex.mcpclub.widget.SearchToolBar

class ShopSearchFragment : BaseTabFragment(), SearchToolBar.OnSearchInputChangeListener {

  companion object {
    /**
     * The list is copied into an ArrayList so it can be stored as a parcelable list under
     * "fullShopList", the key duringCreateView reads back.
     */
    fun newInstance(shopList: List<Shop>): ShopSearchFragment {
      val fragment = ShopSearchFragment()

      val bundle = Bundle()
      bundle.putParcelableArrayList("fullShopList", ArrayList(shopList))
      fragment.arguments = bundle

      return fragment
    }
  }

  override val layoutRes: Int = R.layout.fragment_shop_search

  lateinit var tabLayout: TabLayout
  lateinit var viewPager: ViewPager
  lateinit var tvSearchResult: TextView
  lateinit var ivFakeTabCentral: ImageView
  lateinit var ivFakeTabDiscovery: ImageView

  private var searchToolBar: SearchToolBar? = null
  private var adapter: ShopListPagerAdapter? = null

  private var fullShopList: ArrayList<Shop>? = arrayListOf()
  /**
   * A single instance is handed to the adapter at creation; filterByKeyword clears and refills it
   * in place rather than replacing it.
   */
  private var filteredShopList: ArrayList<Shop> = arrayListOf()

  override fun bindViews(rootView: View) {
    tabLayout = rootView.findViewById(R.id.tl_shop_list_tabs)
    viewPager = rootView.findViewById(R.id.vp_shop_list)
    tvSearchResult = rootView.findViewById(R.id.tv_search_result)
    ivFakeTabCentral = rootView.findViewById(R.id.iv_fake_tab_central)
    ivFakeTabDiscovery = rootView.findViewById(R.id.iv_fake_tab_discovery)
  }

  override fun toolBarTitleRes(): Int = 0

  override fun toolbarCenterView(context: Context, container: ViewGroup): View? {
    // Built once and reused, so repeated toolbar setup keeps one listener registration.
    if (searchToolBar == null) {
      searchToolBar = SearchToolBar(context)
      searchToolBar!!.setOnSearchInputChangeListener(this)
    }
    return searchToolBar
  }

  override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

    fullShopList = arguments?.getParcelableArrayList("fullShopList")

    // Without the argument there is nothing to search, so the fragment pops itself and skips all
    // pager setup.
    if (fullShopList == null) {
      popThisFragment()
      return
    }

    adapter = ShopListPagerAdapter(context!!, childFragmentManager, filteredShopList)
    viewPager.adapter = adapter
    viewPager.offscreenPageLimit = 2
    tabLayout.setupWithViewPager(viewPager)

    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {

      }

      // Restores the unselected images for tabs 1 and 2, and for tab 2 returns the indicator to
      // the accent colour; other positions are ignored.
      override fun onTabUnselected(tab: TabLayout.Tab) {
        context ?: return

        when (tab.position) {
          1 -> ivFakeTabCentral.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tab_central_0))
          2 -> {
            ivFakeTabDiscovery.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tab_discovery_0))
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!, R.color.accent))
          }
        }
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
        context ?: return

        when (tab.position) {
          1 -> ivFakeTabCentral.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tab_central_1))
          2 -> {
            ivFakeTabDiscovery.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tab_discovery_1))
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!, R.color.accent2))
          }
        }
      }
    })

  }

  override fun onDestroyView() {
    super.onDestroyView()

    if (view != null)
      view!!.hideKeyboard(context)
  }

  override fun onSearchInputChange(newInput: String) {

    // Both the keyword and each name are lower-cased, so "cof" matches "Coffee Bar"; the result
    // text still shows the raw input.
    val keyword = newInput.toLowerCase()
    val filteredShopList = filterByKeyword(keyword)

    tvSearchResult.text = getString(R.string.shopping_search_result, newInput, filteredShopList.size)
    adapter?.setShopList(filteredShopList)
  }

  /**
   * Returns the shared list itself. Shops with a null name never match, and an empty keyword
   * matches every named shop.
   */
  private fun filterByKeyword(keyword: String): List<Shop> {

    filteredShopList.clear()
    fullShopList!!.forEach {
      if (it.name?.toLowerCase()?.contains(other = keyword) == true)
        filteredShopList.add(it)
    }

    return filteredShopList
  }
}
