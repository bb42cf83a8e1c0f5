/*
 * Implements a search screen that matches a typed keyword against keyword lists from string-array
 * resources and against the event, shop and restaurant lists held in APIManager, then shows all
 * matches in one list. When the view is created it loads the keyword arrays, starts three API
 * requests joined with combineLatest, and sets up the adapter and its click handling. Each input
 * change from the SearchToolBar stores the keyword and rebuilds the list through
 * getFilteredResult. The API callback runs the same refresh, so a keyword typed before the data
 * loaded is matched again. List items are Class objects for screen shortcuts, Event and Shop
 * items, and section title markers, and a click is routed by the type of the view's tag.
 */
package com.dradavex.mcpclub.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.about.AboutUsFragment
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.club.auth.ClubLoginFragment
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.extensions.hideKeyboard
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.movie.MovieFragment
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.shops.ShopDetailFragment
import com.dradavex.mcpclub.shops.ShoppingDirectoryFragment
import com.dradavex.mcpclub.transport.TransportationFragment
import com.dradavex.mcpclub.widget.RecyclerViewSuite
import com.dradavex.mcpclub.widget.SearchToolBar

import io.reactivex.Observable
import io.reactivex.functions.Function3

class SearchEverythingFragment : BaseTabFragment(), SearchToolBar.OnSearchInputChangeListener {
    private var searchToolBar: SearchToolBar? = null
    /**
     * Starts empty, and refreshFilteredResult does nothing while it is empty, so the list stays
     * empty until the user types.
     */
    private var lastKeyword = ""
    /**
     * All six keyword lists stay null until duringCreateView fills them, and getFilteredResult
     * dereferences them with !!, so a search must not run before the view is created.
     */
    private var clubKeywords: List<String>? = null
    private var aboutUsKeywords: List<String>? = null
    private var movieKeywords: List<String>? = null
    private var transportationKeywords: List<String>? = null
    private var parkingKeywords: List<String>? = null
    private var shopDirectoryKeywords: List<String>? = null

    private var adapter: SearchEverythingAdapter? = null

    lateinit var recyclerViewSuite: RecyclerViewSuite
    lateinit var pbBackgroundAPI: ProgressBar
    lateinit var tvSearchResult: TextView

    override val layoutRes = R.layout.fragment_search_everything

    override fun hasToolbarShadow(): Boolean {
        return true
    }

    override fun toolBarTitleRes(): Int {
        return 0
    }

    /**
     * Shows a cancel button on the right of the toolbar, and onRightButtonClick pops this fragment
     * off the stack.
     */
    override fun rightButtonText(context: Context): String? {
        return context.getString(R.string.cancel)
    }

    override fun onRightButtonClick() {
        popThisFragment()
    }

    override fun toolbarBackgroundColor(): Int {
        return R.color.white
    }

    override fun toolbarCenterView(context: Context, container: ViewGroup): View? {
        // The search bar is built only once and reused on later calls, so its listener is
        // registered a single time.
        if (searchToolBar == null) {
            searchToolBar = SearchToolBar(context)
            searchToolBar!!.setOnSearchInputChangeListener(this)
        }

        return searchToolBar
    }

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_search_everything)
        pbBackgroundAPI = rootView.findViewById(R.id.pb_search_everything)
        tvSearchResult = rootView.findViewById(R.id.tv_search_everything_result)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        recyclerViewSuite.isLoading(false)
        // Spacing between list items
        recyclerViewSuite.recyclerView.addItemDecoration(VerticalSpacingItemDecoration(Constants.FOUR_DP))
        // Padding around the list
        recyclerViewSuite.recyclerView.setPadding(Constants.SIXTEEN_DP, //Horizontal left
                Constants.EIGHT_DP, //Top
                Constants.SIXTEEN_DP, //Horizontal right
                Constants.SIXTEEN_DP) //Bottom

        // Read again each time the view is created; these arrays are the only source for the
        // screen shortcuts matched in getFilteredResult.
        clubKeywords = this.resources.getStringArray(R.array.search_club_keywords).toList()
        aboutUsKeywords = this.resources.getStringArray(R.array.search_aboutUs_keywords).toList()
        movieKeywords = this.resources.getStringArray(R.array.search_movie_keywords).toList()
        transportationKeywords = this.resources.getStringArray(R.array.search_transport_keywords).toList()
        parkingKeywords = this.resources.getStringArray(R.array.search_parking_keywords).toList()
        shopDirectoryKeywords = this.resources.getStringArray(R.array.search_shop_directory).toList()

        val eventCalendar = APIManager.getEventCalendar(MCPApplication.currentLanguage)
        val allShops = APIManager.getAllShops(MCPApplication.currentLanguage)
        val allRestaurants = APIManager.getAllRestaurants(MCPApplication.currentLanguage)
        // Emits once all three data sets have been loaded
        val combined = Observable.combineLatest(eventCalendar, allShops, allRestaurants,
                Function3 { _, _, _ ->
                    true
                })

        // The callback hides the progress bar on success and leaves it visible otherwise, then
        // refreshes so that the current keyword is matched against whatever APIManager now holds.
        combined.subscribe(APIResponseObserver(this) { isSuccess: Boolean ->
            pbBackgroundAPI.visibility = if (isSuccess) View.GONE else View.VISIBLE
            refreshFilteredResult()
        })

        // Starts with an empty list, which refreshFilteredResult replaces on each non-empty
        // search.
        adapter = SearchEverythingAdapter(context!!, ArrayList())
        adapter!!.onItemClickListener = View.OnClickListener { v ->
            val tag = v.tag ?: return@OnClickListener

            if (tag is Class<*>) {
                navigateToClass(tag)
            } else if (tag is Event) {
                pushFragment(EventsFragment.newInstance(tag.id), true, true)
                view?.hideKeyboard(context)
            } else if (tag is Shop) {
                pushFragment(ShopDetailFragment.newInstance(tag), true, true)
                view?.hideKeyboard(context)
            }
        }

        recyclerViewSuite.setupLinearVertically(context!!, adapter!!)
        recyclerViewSuite.isEmpty(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ?. call skips hiding the keyboard when the view is null.
        view?.hideKeyboard(context)
    }

    override fun onSearchInputChange(newInput: String) {
        lastKeyword = newInput
        refreshFilteredResult()
    }

    private fun refreshFilteredResult() {
        // Clearing the search box returns here, so the previous results and header text stay on
        // screen.
        if (lastKeyword.isEmpty()) {
            return
        }
        val filteredResult = getFilteredResult(lastKeyword)

        // The count shown in the header leaves out section titles, so it counts only real matches.
        tvSearchResult.text = getString(R.string.search_everything_result,
                lastKeyword, getRealSearchCount(filteredResult))
        adapter!!.setItemList(filteredResult)
    }

    /**
     * Matching is a case-insensitive substring test of the keyword inside each entry; for example
     * "park" matches an entry "parking", but "parking lot" does not. The output order is fixed:
     * shortcuts first, then the events section, then the shops section.
     */
    private fun getFilteredResult(keyword: String): List<Any> {
        val result = ArrayList<Any>()
        
        // The break stops after the first matching entry, so each shortcut category adds its Class
        // at most once even when several of its keywords match.
        for (clubKeyword in clubKeywords!!) {
            if (clubKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(ClubLoginFragment::class.java)
                break
            }
        }

        for (aboutUsKeyword in aboutUsKeywords!!) {
            if (aboutUsKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(AboutUsFragment::class.java)
                break
            }
        }

        for (movieKeyword in movieKeywords!!) {
            if (movieKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(MovieFragment::class.java)
                break
            }
        }

        for (transportationKeyword in transportationKeywords!!) {
            if (transportationKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(TransportationFragment::class.java)
                break
            }
        }

        for (parkingKeyword in parkingKeywords!!) {
            if (parkingKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(ParkingFragment::class.java)
                break
            }
        }

        for (shopDirectoryKeyword in shopDirectoryKeywords!!) {
            if (shopDirectoryKeyword.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(ShoppingDirectoryFragment::class.java)
                break
            }
        }

        // The title is added before its items. For example, with no matching events the list ends
        // with [ClubLoginFragment class, events title], and the title is then removed.
        result.add(SearchEverythingSectionTitle(SearchEverythingSectionTitle.TYPE_EVENT))
        if (APIManager.latestEvents != null) {
            for (event in APIManager.latestEvents!!) {
                // An event with a null title gives null here, and null == true is false, so such
                // events are never matched.
                if (event.title?.toLowerCase()?.contains(keyword.toLowerCase()) == true) {
                    result.add(event)
                }
            }
        }
        // Drop the section title when the section has no items
        if (result.size > 0 && result[result.size - 1] is SearchEverythingSectionTitle) result.removeAt(result.size - 1)

        result.add(SearchEverythingSectionTitle(SearchEverythingSectionTitle.TYPE_SHOP))
        if (APIManager.latestShops != null) {
            for (shop in APIManager.latestShops!!) {
                if (shop.name?.toLowerCase()?.contains(keyword.toLowerCase()) == true) {
                    result.add(shop)
                }
            }
        }
        // Restaurants go under the same shop section title as shops and open ShopDetailFragment
        // like a shop; an entry found in both lists is added twice.
        if (APIManager.latestRestaurants != null) {
            for (shop in APIManager.latestRestaurants!!) {
                if (shop.name?.toLowerCase()?.contains(keyword.toLowerCase()) == true) {
                    result.add(shop)
                }
            }
        }
        if (result.size > 0 && result[result.size - 1] is SearchEverythingSectionTitle) result.removeAt(result.size - 1)

        return result
    }

    private fun getRealSearchCount(filteredList: List<Any>): Int {
        // Worked example: [ClubLoginFragment class, events title, event, event] has size 4, minus
        // 1 title, giving a count of 3.
        var count = filteredList.size

        for (item in filteredList) {
            if (item is SearchEverythingSectionTitle) {
                count--
            }
        }

        return count
    }

    private fun navigateToClass(cls: Class<*>) {
        // Classes are compared by identity. Club, parking and shop directory switch to tabs 1, 3
        // and 2, and the other three push a new instance of the fragment. A class that matches no
        // branch does nothing.
        if (cls === ClubLoginFragment::class.java) {
            selectTab(1)
        } else if (cls === AboutUsFragment::class.java) {
            pushFragment(AboutUsFragment(), true, false)
        } else if (cls === MovieFragment::class.java) {
            pushFragment(MovieFragment(), true, false)
        } else if (cls === TransportationFragment::class.java) {
            pushFragment(TransportationFragment(), true, false)
        } else if (cls === ParkingFragment::class.java) {
            selectTab(3)
        } else if (cls === ShoppingDirectoryFragment::class.java) {
            selectTab(2)
        }
    }
}
