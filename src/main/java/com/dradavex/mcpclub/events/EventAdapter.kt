/*
 * Shows events as poster slides in a gallery list, keeping fullList aside so filter can swap in a
 * category subset as the itemList that counting, lookup and binding read. Each holder sizes its
 * slide from the screen width and stores the large image URL on its view tag.
 */
package com.dradavex.mcpclub.events

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.extensions.getScreenWidth
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.libraries.GalleryLayoutManager
import kotlin.math.roundToInt

class EventAdapter(context: Context, var fullList: List<Event>) :
    BaseRecyclerViewAdapter<Event>(context, fullList) {

    override fun getRealItemCount(): Int {
        return itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_promotion_slide, parent, false)
        return EventViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun filter(type: String) {
        // Only DISCOVERY, CENTRAL and MCPCLUB filter; BOTH or any other string restores the full
        // list, while BOTH events still appear under DISCOVERY and CENTRAL through isCategory.
        if (type == Event.CATCODE_DISCOVERY || type == Event.CATCODE_CENTRAL || type == Event.CATCODE_MCPCLUB) {
            val filtered: MutableList<Event> = ArrayList()
            for (e in fullList) if (e.isCategory(type)) filtered.add(e)
            itemList = filtered
        } else {
            itemList = fullList
        }
    }

    /**
     * An id not found in itemList yields 0, the same result as a match at the first position.
     */
    fun findItemPositionByID(id: String): Int {
        var position = 0
        for (i in 0 until itemList.size) {
            if (itemList[i].id == id) {
                position = i
                break
            }
        }
        return position
    }

    inner class EventViewHolder(itemView: View) :
        BaseViewHolder(itemView) {
        private val ivEventPoster: ImageView = itemView.findViewById(R.id.item_promotion_slide)

        override fun bindViewHolder(position: Int) {
            val event = itemList[position]
            Glide.with(ivEventPoster)
                .load(event.image?.toMCPImageUrl())
                .apply(RequestOptions().placeholder(R.drawable.ph_0_6666_large))
                .into(ivEventPoster)
            // The tag holds the large image URL, or null when largeImage is null.
            itemView.tag = event.largeImage?.toMCPImageUrl()
        }

        init {
            val layoutParams =
                itemView.layoutParams as GalleryLayoutManager.LayoutParams
            // Slides take 60% of the screen width, rounded, so 1080 px gives 648; the cast above
            // needs GalleryLayoutManager layout params or throws ClassCastException.
            layoutParams.width = (context.getScreenWidth() * 0.6f).roundToInt()
            itemView.layoutParams = layoutParams
        }
    }
}
