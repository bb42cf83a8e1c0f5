/*
 * Shows a mixed search-result list in which each entry's runtime type chooses its row. A Class
 * object becomes a menu section row, a SearchEverythingSectionTitle becomes a header, a Shop
 * becomes a shop title row, and anything else is treated as an Event. getItemViewType classifies
 * the entry, onCreateViewHolder inflates the matching layout, and each holder's bindViewHolder
 * reads itemList at the same position and casts it back. The section, shop and event holders store
 * their item in itemView.tag, so code that holds the view can recover it.
 */
package com.dradavex.mcpclub.home

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.about.AboutUsFragment
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.club.auth.ClubLoginFragment
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.movie.MovieFragment
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.transport.TransportationFragment

class SearchEverythingAdapter(context: Context, itemList: List<Any>)
    : BaseRecyclerViewAdapter<Any>(context, itemList) {

    companion object {
        /**
         * These values are only compared with one another inside this adapter.
         */
        private const val VIEW_TYPE_SECTION = 1001
        private const val VIEW_TYPE_SECTION_TITLE = 1002
        private const val VIEW_TYPE_SHOP = 1003
        private const val VIEW_TYPE_EVENT = 1004
    }

    /**
     * There are no extra rows such as footers, so the real count equals the plain list size.
     */
    override fun getRealItemCount(): Int {
        return getItemCount()
    }

    /**
     * Every branch either assigns a holder or throws, so a holder is always returned for the four
     * known view types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var viewHolder: BaseViewHolder? = null
        when (viewType) {
            VIEW_TYPE_SECTION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_everything_section, parent, false)
                viewHolder = SectionViewHolder(view)
            }

            VIEW_TYPE_SECTION_TITLE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_everything_section_title, parent, false)
                viewHolder = SectionTitleViewHolder(view)
            }

            VIEW_TYPE_SHOP -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_everything_shop_or_event, parent, false)
                viewHolder = ShopViewHolder(view)
            }

            VIEW_TYPE_EVENT -> {
                // Events reuse the shop row layout; only the holder class and the cast type
                // differ.
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_everything_shop_or_event, parent, false)
                viewHolder = EventViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unexpected ViewType in SearchEverythingAdapter")
        }
        return viewHolder
    }

    /**
     * The order of the checks matters. Class objects are tested first, and every item that is not
     * a Class, a section title or a Shop falls through to VIEW_TYPE_EVENT. The list must therefore
     * hold only these four kinds, or EventViewHolder's cast to Event throws at bind time.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        if (item is Class<*>) {
            return VIEW_TYPE_SECTION
        } else if (item is SearchEverythingSectionTitle) {
            return VIEW_TYPE_SECTION_TITLE
        } else if (item is Shop) {
            return VIEW_TYPE_SHOP
        } else {
            return VIEW_TYPE_EVENT
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Binds a menu section, given as a fragment Class object, to its icon and label.
     */
    inner class SectionViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any>.BaseViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_section_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_section_name)

        public override fun bindViewHolder(position: Int) {
            val item = itemList[position]
            itemView.tag = item

            // The comparisons are by identity against the Class objects. Any Class that matches
            // none of the five branches gets the shopping directory icon and label.
            if (item === ClubLoginFragment::class.java) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_club))
                tvName.text = context.getString(R.string.menu_club)
            } else if (item === AboutUsFragment::class.java) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_aboutus))
                tvName.text = context.getString(R.string.menu_about_us)
            } else if (item === MovieFragment::class.java) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_movie))
                tvName.text = context.getString(R.string.menu_movie)
            } else if (item === TransportationFragment::class.java) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_trans))
                tvName.text = context.getString(R.string.menu_transport)
            } else if (item === ParkingFragment::class.java) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_carpark))
                tvName.text = context.getString(R.string.menu_parking)
            } else {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_shop))
                tvName.text = context.getString(R.string.menu_shopping_directory)
            }
        }
    }

    inner class SectionTitleViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any>.BaseViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_section_title_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_section_title_name)

        public override fun bindViewHolder(position: Int) {
            // Unlike the other holders, this one sets no tag on the row.
            val sectionTitle = itemList[position] as SearchEverythingSectionTitle

            // Any type other than TYPE_EVENT, including TYPE_SHOP, shows the shopping directory
            // header.
            if (sectionTitle.type == SearchEverythingSectionTitle.TYPE_EVENT) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_promo))
                tvName.text = context.getString(R.string.menu_promotions)
            } else {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_btn_shop))
                tvName.text = context.getString(R.string.menu_shopping_directory)
            }
        }
    }

    inner class ShopViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any>.BaseViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_shop_or_event_title)

        public override fun bindViewHolder(position: Int) {
            val shop = itemList[position] as Shop
            // The tag holds the Shop itself rather than its position, so it stays correct if
            // positions shift.
            itemView.tag = shop
            tvTitle.text = shop.name
        }
    }

    /**
     * This holder receives every item that getItemViewType could not classify, so a non-Event item
     * fails at this cast.
     */
    inner class EventViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any>.BaseViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_shop_or_event_title)

        public override fun bindViewHolder(position: Int) {
            val event = itemList[position] as Event
            itemView.tag = event
            tvTitle.text = event.title
        }
    }
}
