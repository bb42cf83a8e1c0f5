/*
 * Binds a list of Shop items to item_shop rows in a RecyclerView. Each row shows the shop's name
 * and its address from Shop.getAddress. The address text and triangle are coloured accent for
 * Central and accent2 for any other mall. The bound Shop is stored in the row's tag.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.widget.ShopItemTriangle

class ShopAdapter(context: Context, itemList: List<Shop>): BaseRecyclerViewAdapter<Shop>(context, itemList) {

    /**
     * The real count is the full list size, so no rows are added beyond the shops.
     */
    override fun getRealItemCount() = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            ShopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false))

    inner class ShopViewHolder(itemView: View): BaseViewHolder(itemView) {

        private val triangle = itemView.findViewById(R.id.iv_shop_item_triangle) as ShopItemTriangle
        private val tvShopName = itemView.findViewById(R.id.tv_shop_item_name) as TextView
        private val tvShopAddress = itemView.findViewById(R.id.tv_shop_item_address) as TextView

        override fun bindViewHolder(position: Int) {
            with (itemList[position]) {
                // The tag keeps the bound Shop, so code that holds the row view can get it back.
                itemView.tag = this
                tvShopName.text = name
                tvShopAddress.text = getAddress(context)

                if (mallId == Shop.MALL_ID_CENTRAL) {
                    tvShopAddress.setTextColor(ContextCompat.getColor(context, R.color.accent))
                    // The triangle receives the colour resource id, while the text receives the
                    // resolved colour value.
                    triangle.setColor(R.color.accent)
                } else {
                    tvShopAddress.setTextColor(ContextCompat.getColor(context, R.color.accent2))
                    triangle.setColor(R.color.accent2)
                }
            }
        }

    }

    override fun getItemCount() = itemList.size

}
