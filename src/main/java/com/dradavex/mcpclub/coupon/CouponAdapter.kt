/*
 * Lists coupons in a RecyclerView and can narrow them to one category. fullCouponList holds every
 * coupon, while the base class's itemList holds the rows actually shown; filter always rebuilds
 * itemList from the full list. Each row holder loads the logo with Glide and fills the title and
 * HTML description. It picks the favorite icon and the colours from the coupon's categoryCode.
 * Tapping the heart toggles the coupon's stored favorite state and redraws only that row's icon.
 */
package com.dradavex.mcpclub.coupon

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.extensions.setHtml
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.shops.ShopCategory

class CouponAdapter(context: Context, var fullCouponList: List<ECoupon>) :
        BaseRecyclerViewAdapter<ECoupon>(context, fullCouponList) {

    /**
     * Both counts resolve to itemList.size, so after a filter they report the filtered size, not
     * the full list.
     */
    override fun getRealItemCount(): Int = itemCount

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            CouponViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false))

    /**
     * Replaces itemList; assigning it notifies the adapter.
     */
    fun filter(categoryId: String) {
        // Filtering starts from fullCouponList each time, so filters don't stack: filter("A") then
        // filter("B") shows the B coupons from the full list, not an empty result.
        itemList =
                if (categoryId == ShopCategory.CATEGORY_ALL) {
                    fullCouponList
                } else {
                    fullCouponList.filter {
                        it.catId == categoryId
                    }
                }
    }

    /**
     * It is an inner class so the holder can read the adapter's itemList and context.
     */
    inner class CouponViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val clContainer: ViewGroup = itemView.findViewById(R.id.cl_coupon_container)
        private val ivThumbnail: ImageView = itemView.findViewById(R.id.iv_coupon_thumbnail)
        private val ivFavButton: ImageView = itemView.findViewById(R.id.iv_coupon_favorite_button)
        private val tvTitle : TextView = itemView.findViewById(R.id.tv_coupon_title)
        private val tvDescription: TextView = itemView.findViewById(R.id.tv_coupon_description)

        init {
            ivFavButton.setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind time, since
                // the holder is reused for other rows. A holder without a position ignores the tap.
                val thisCoupon = itemList.getOrNull(adapterPosition) ?: return@setOnClickListener
                // The toggle must happen before updateFavIcon, because the icon is chosen by
                // reading isFavorite afterwards and so shows the new state.
                thisCoupon.toggleFavorite(context)
                updateFavIcon(thisCoupon)
            }
        }

        override fun bindViewHolder(position: Int) {
            val thisCoupon = itemList[position]

            // Each bind overwrites the tag, so on a reused row it always holds the coupon
            // currently shown.
            itemView.tag = thisCoupon

            // Glide ties the request to this ImageView, so binding a recycled holder replaces the
            // earlier request and an older logo can't land on the new row.
            Glide.with(ivThumbnail)
                    .load(thisCoupon.logoPath?.toMCPImageUrl())
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ph_1_3333)
                    )
                    .into(ivThumbnail)

            tvTitle.text = thisCoupon.name
            tvDescription.setHtml(thisCoupon.description)

            updateFavIcon(thisCoupon)

            stylizeMall(thisCoupon.categoryCode)
        }

        /**
         * MALL_DISCOVERY coupons get the "_2" icon pair and every other code, null included, gets
         * the "_1" pair; the favorite state is read fresh on each call.
         */
        internal fun updateFavIcon(coupon: ECoupon) {
            if (coupon.categoryCode == ECoupon.MALL_DISCOVERY) {
                ivFavButton.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                if (coupon.isFavorite(context))
                                    R.drawable.btn_fav_on_2
                                else
                                    R.drawable.btn_fav_off_2
                        )
                )
            } else {
                ivFavButton.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                if (coupon.isFavorite(context))
                                    R.drawable.btn_fav_on_1
                                else
                                    R.drawable.btn_fav_off_1
                        )
                )
            }
        }

        /**
         * This must run on every bind, since holders are reused. Each branch sets both the
         * background and the title colour, so no colour from a previous row is left behind.
         */
        private fun stylizeMall(categoryCode: String?) {
            if (categoryCode == ECoupon.MALL_DISCOVERY) {
                clContainer.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.accent2Light)
                )
                tvTitle.setTextColor(
                        ContextCompat.getColor(context, R.color.accent2)
                )
            } else {
                clContainer.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.accentLight)
                )
                tvTitle.setTextColor(
                        ContextCompat.getColor(context, R.color.accent)
                )
            }
        }
    }
}
