/*
 * Binds a list of Movie items to RecyclerView rows. onCreateViewHolder inflates the movie item
 * layout into a MovieViewHolder, and the base adapter then has that holder fill in the row for a
 * position with the large poster, loaded by Glide, and the name and format.
 */
package com.dradavex.mcpclub.movie

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter

class MovieAdapter(context: Context, itemList: List<Movie>) : BaseRecyclerViewAdapter<Movie>(context, itemList) {

    /**
     * This resolves through getItemCount, so the real count always equals the list size.
     */
    override fun getRealItemCount() = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter<Movie>.BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false)
        return MovieViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class MovieViewHolder(itemView: View) : BaseRecyclerViewAdapter<Movie>.BaseViewHolder(itemView) {
        private val ivMoviePoster : ImageView
        private val tvMovieName : TextView
        init {
            ivMoviePoster = itemView.findViewById(R.id.iv_movie_poster)
            tvMovieName = itemView.findViewById(R.id.tv_movie_name)
        }

        override fun bindViewHolder(position: Int) {
            // The movie is read straight from itemList, so position must lie within the list's
            // bounds.
            val movie = itemList[position]
            Glide.with(context).load(movie.posterUrlLarge)
                    .apply (RequestOptions().placeholder(R.drawable.ph_0_6923).centerCrop()).into(ivMoviePoster)
            tvMovieName.text = movie.movieName + " " + movie.format
            // Keeps the bound movie on the row view so that code holding only the view can recover
            // it.
            itemView.tag = movie
        }

    }
}
