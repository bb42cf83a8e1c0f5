/*
 * Lists movies in a two-column grid. On view creation it logs a section event and fetches the
 * movie list; on success it builds a MovieAdapter whose item clicks come back to this fragment's
 * onClick. onClick takes the Movie stored as the clicked view's tag and pushes a
 * MovieDetailFragment with that movie's large poster URL and id. Failed fetches keep the
 * observer's base error handling and are also reported to Crashlytics.
 */
package com.dradavex.mcpclub.movie

import android.os.Bundle
import android.view.View

import com.crashlytics.android.Crashlytics
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.GridSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class MovieFragment : BaseTabFragment()
        , View.OnClickListener {

    override fun hasToolbarShadow(): Boolean = true
    override fun toolBarTitleRes(): Int = R.string.toolbar_movie
    override val layoutRes = R.layout.layout_recyclerview_only

    lateinit var recyclerViewSuite: RecyclerViewSuite
    internal var adapter: MovieAdapter? = null

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
        // With equal 16dp padding and clipToPadding off, items can scroll through the padded edge
        // instead of being cut off at it.
        recyclerViewSuite.recyclerView.setPadding(Constants.SIXTEEN_DP,
                Constants.SIXTEEN_DP,
                Constants.SIXTEEN_DP,
                Constants.SIXTEEN_DP)
        recyclerViewSuite.recyclerView.clipToPadding = false
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_MOVIE)

        APIManager.getMovies(context!!)
                .subscribe(object : APIResponseObserver<Movies>(this@MovieFragment,
                        false,
                        { movies ->
                            adapter = MovieAdapter(context!!, movies.list ?: ArrayList())
                            adapter!!.onItemClickListener = this@MovieFragment
                            // The decoration uses the same column count of 2 as setupGrid below;
                            // keep the two values together.
                            recyclerViewSuite.recyclerView.addItemDecoration(
                                    GridSpacingItemDecoration(2, Constants.FOUR_DP, false)
                            )
                            recyclerViewSuite.setupGrid(context!!, adapter!!, 2)
                        }) {
                    override fun onError(e: Throwable) {
                        // super runs first so the base observer's error handling still happens
                        // before the exception is logged.
                        super.onError(e)
                        Crashlytics.logException(e)
                    }
                })
    }

    override fun onClick(v: View) {
        val tag = v.tag
        // Only views tagged with a Movie open the detail screen; clicks on any other view are
        // ignored.
        if (tag is Movie) {
            pushFragment(MovieDetailFragment.newInstance(tag.posterUrlLarge, tag.movieId), true, true)
        }
    }
}
