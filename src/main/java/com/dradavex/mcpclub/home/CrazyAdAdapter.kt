/*
 * Pages through a list of MCPCrazyAd items and inflates one item_crazy_ad view per page. Tapping a
 * page opens InAppBrowserActivity with that item's actionUrl. A tap does nothing when the item is
 * missing or has no URL. Images load asynchronously through Glide and are set on the page view
 * once ready.
 */
package com.dradavex.mcpclub.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dradavex.mcpclub.Constants
import com.github.chrisbanes.photoview.PhotoView
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BasePagerAdapter

class CrazyAdAdapter(itemList: List<MCPCrazyAd>, context: Context)
    : BasePagerAdapter<MCPCrazyAd>(itemList, context) {

    override fun getInitialCount(): Int {
        return count
    }

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.item_crazy_ad, container, false)
            .apply {
                this.setOnClickListener {
                    // The item is looked up at tap time from the captured position, so getOrNull
                    // turns a stale position into no action after the list shrinks.
                    val item = itemList?.getOrNull(listPosition)
                    if (item != null && !item.actionUrl.isNullOrEmpty()) {
                        Intent(this@CrazyAdAdapter.context, InAppBrowserActivity::class.java).apply {
                            this.putExtra(Constants.INTENT_URL, item.actionUrl)
                        }.let {
                            this@CrazyAdAdapter.context.startActivity(it)
                        }
                    }
                }
            }
    }

    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        Glide
            .with(convertView)
            .load(itemList!![listPosition]?.crazyAdImage)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // The inflated layout root must be a PhotoView, or this cast throws a
                    // ClassCastException when the image arrives.
                    val photoView = convertView as PhotoView
                    photoView.setImageDrawable(resource)
                }
            })

    }
}
