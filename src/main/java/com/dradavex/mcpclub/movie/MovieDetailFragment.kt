/*
 * Shows one movie's details. Its arguments carry a poster URL and a movie id; the poster loads
 * through Glide at once, and the text fields are filled later, when APIManager returns the detail
 * record. bindViews assigns the lateinit views and wires the purchase button, and duringCreateView
 * then writes to those views, so it relies on bindViews having run first. The purchase button
 * opens InAppBrowserActivity on a ticketing page built from the loaded record's movieSetId.
 * newInstance writes both argument keys that duringCreateView reads back.
 */
package com.dradavex.mcpclub.movie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.changeViewWidth
import com.dradavex.mcpclub.extensions.getScreenWidth
import com.dradavex.mcpclub.widget.TileButton

class MovieDetailFragment : BaseTabFragment() {

    lateinit var ivPoster: ImageView
    lateinit var tvMovieName: TextView
    lateinit var tvLevel: TextView
    lateinit var tvReleaseDate: TextView
    lateinit var tvLanguage: TextView
    lateinit var tvDuration: TextView
    lateinit var tvDirector: TextView
    lateinit var tvActors: TextView
    lateinit var btnPurchase: TileButton

    /**
     * Stays null until the detail response arrives; the purchase click checks it, so taps made
     * before loading finishes do nothing.
     */
    private var movieDetail: MovieDetail? = null
    private var posterUrl: String? = null
    private var movieId: String? = null

    override val layoutRes = R.layout.fragment_movie_detail

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // The poster takes half the screen width, e.g. a 1080 px wide screen gives a 540 px
        // poster.
        ivPoster.changeViewWidth(context!!.getScreenWidth() / 2)

        // These keys must match the ones written in newInstance; a missing posterUrl reaches Glide
        // as null and only the placeholder shows.
        posterUrl = arguments?.getString("posterUrl")
        movieId = arguments?.getString("movieId")
        Glide
                .with(context!!)
                .load(posterUrl)
                .apply(
                        RequestOptions()
                                .override(600, 889)
                                .placeholder(R.drawable.ph_0_6923)
                                .centerCrop())
                .into(ivPoster)

        // movieId is required here, which is why newInstance takes it as non-null.
        APIManager
                .getMovieDetail(context!!, movieId!!)
                .subscribe(APIResponseObserver<MovieDetail>(this@MovieDetailFragment) { movieDetail ->
                    this@MovieDetailFragment.movieDetail = movieDetail

                    // Name and format are joined by one space, e.g. name "Up" and format "2D" show
                    // as "Up 2D".
                    tvMovieName.text = "${movieDetail.movieName} ${movieDetail.format}"
                    tvReleaseDate.text = movieDetail.release_date
                    tvLevel.text = movieDetail.category
                    // Language and subtitle come from MovieDetail and fill the two placeholders of
                    // the movie_language string.
                    tvLanguage.text = getString(R.string.movie_language, movieDetail.getLanguage(), movieDetail.getSubtitle())
                    tvDuration.text = getString(R.string.movie_duration_unit, movieDetail.duration)
                    tvDirector.text = movieDetail.director
                    tvActors.text = movieDetail.casts
                })
    }

    override fun bindViews(rootView: View) {
        ivPoster = rootView.findViewById(R.id.iv_movie_detail_poster)
        tvMovieName = rootView.findViewById(R.id.tv_movie_detail_name)
        tvLevel = rootView.findViewById(R.id.tv_movie_level)
        tvReleaseDate = rootView.findViewById(R.id.tv_movie_release_date)
        tvLanguage = rootView.findViewById(R.id.tv_movie_language)
        tvDuration = rootView.findViewById(R.id.tv_movie_duration)
        tvDirector = rootView.findViewById(R.id.tv_movie_director)
        tvActors = rootView.findViewById(R.id.tv_movie_actors)
        btnPurchase = rootView.findViewById(R.id.btn_movie_purchase)

        // The listener is set once, at bind time, but it reads movieDetail only when tapped, so it
        // picks up the record whenever that arrives.
        btnPurchase.setOnClickListener {
            if (movieDetail != null) {
                startActivity(Intent(context, InAppBrowserActivity::class.java).also {
                    // The movieSetId is appended as the last query value, so the page opened
                    // depends on the loaded record.
                    it.putExtra(Constants.INTENT_URL, "https://m.mclcinema.com/Ticketing/MovieSet?lang=1&cid=002&moviesetid=${movieDetail!!.movieSetId}")
                })
            }
        }
    }

    override fun hasToolbarShadow(): Boolean = true

    override fun toolBarTitleRes(): Int = R.string.toolbar_movie_detail

    companion object {
        /**
         * Use this instead of the constructor; posterUrl may be null, but movieId may not.
         */
        fun newInstance(posterUrl: String?, movieId: String): MovieDetailFragment {
            return MovieDetailFragment().also {
                it.arguments = Bundle().also {
                    it.putString("posterUrl", posterUrl)
                    it.putString("movieId", movieId)
                }
            }
        }
    }
}
