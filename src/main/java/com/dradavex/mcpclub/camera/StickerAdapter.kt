/*
 * Shows each sticker in a single ImageView cell. bindViewHolder sets the cell's tag, alpha and
 * image on every bind, so a recycled cell keeps no earlier sticker or dimming.
 */
package com.dradavex.mcpclub.camera

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter

/**
 * Grid of stickers for SelectStickerActivity. Locked stickers are dimmed; each row carries its
 * Sticker in the view tag for the item listener.
 */
class StickerAdapter(context: Context, itemList: List<Sticker>) : BaseRecyclerViewAdapter<Sticker>(context, itemList) {

    /**
     * Equal to itemList.size, through getItemCount below.
     */
    override fun getRealItemCount(): Int = itemCount

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter<Sticker>.BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        // This cast needs the root of item_sticker to be an ImageView; any other root throws
        // ClassCastException here.
        return StickerViewHolder(view as ImageView)
    }

    inner class StickerViewHolder(private val ivSticker: ImageView) : BaseViewHolder(ivSticker) {

        override fun bindViewHolder(position: Int) {
            val sticker = itemList[position]
            ivSticker.tag = sticker
            ivSticker.alpha = if (sticker.isLocked) 0.3f else 1f
            Glide.with(context).load(sticker.image).into(ivSticker)
        }
    }
}
