/*
 * Feeds promotion Event slides to a gallery-style RecyclerView that loops endlessly when there are
 * two or more items. It does this by reporting Int.MAX_VALUE as the item count and folding each
 * adapter position back onto the list with a modulo. setItemList recomputes the looping flag
 * before passing the list on. Each view holder sizes its item to seven-eighths of the screen width
 * and loads the slide's landing image with rounded corners.
 */
package com.dradavex.mcpclub.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getScreenWidth
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.libraries.GalleryLayoutManager
import kotlin.math.roundToInt

class PromotionSlidesAdapter(context: Context, itemList: List<Event>) : BaseRecyclerViewAdapter<Event>(context, itemList) {

    /**
     * Empty or single-item lists do not loop. This also keeps the modulo in getRealItemPosition
     * from dividing by zero.
     */
    var isInfinite: Boolean = itemList.size > 1

    override fun getItemList(): List<Event> = super.getItemList()

    override fun setItemList(itemList: List<Event>) {
        isInfinite = itemList.size > 1
        super.setItemList(itemList)
    }

    override fun getRealItemCount(): Int {
        // Returns the reported count, which is Int.MAX_VALUE while looping.
        return itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter<Event>.BaseViewHolder {
        return PromotionSlideViewHolder(LayoutInflater.from(context).inflate(R.layout.item_promotion_slide_main, parent, false))
    }

    override fun getItemCount(): Int {
        return if (isInfinite) Int.MAX_VALUE else itemList.size
    }

    override fun getRealItemPosition(position: Int): Int {
        // With 3 items, position 7 maps to 7 % 3 = 1.
        return if (isInfinite) position % itemList.size else position
    }

    inner class PromotionSlideViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private lateinit var ivImage: ImageView

        init {
            ivImage = itemView.findViewById(R.id.item_promotion_slide)

            // The cast assumes items are laid out by GalleryLayoutManager. A 1080 px wide screen
            // gives slides 945 px wide.
            val layoutParams = itemView.layoutParams as GalleryLayoutManager.LayoutParams
            layoutParams.width = (context.getScreenWidth() * 7 / 8f).roundToInt()
            itemView.layoutParams = layoutParams
        }

        override fun bindViewHolder(position: Int) {
            val slide = itemList[getRealItemPosition(position)]

            // Stores the bound Event on the item view's tag.
            itemView.tag = slide

            Glide.with(ivImage)
                    .load(slide.landingImage?.toMCPImageUrl())
                    .apply(RequestOptions()
                            .placeholder(if (slide.isCategory(Event.CATCODE_MCPCLUB)) R.drawable.ph_club_1_7733_large else R.drawable.ph_1_7733_large)
                            .transforms(CenterCrop(), RoundedCorners(4.dp()))
                    )
                    .into(ivImage)

        }
    }
}
