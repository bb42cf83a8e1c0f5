/*
 * Shows beacon stamp items in a RecyclerView and inserts a header row before each run of items
 * that share a contentId. An adapter position maps to a list index by subtracting the number of
 * headers counted before it. getItemViewType, getRealItemPosition and both holders' bind methods
 * all depend on that mapping. A header shows the quota and description of the first item in its
 * run and can expand a detail section. An item row shows a thumbnail, title, period, terms and an
 * action button, and a click on that button hands the bound item to actionAction.
 */
package com.dradavex.mcpclub.ibeacon

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.inflate
import com.dradavex.mcpclub.extensions.setGone

import net.cachapa.expandablelayout.ExpandableLayout

class BeaconCollectedStampsAdapter(context: Context, itemList: List<DisplayableBeaconItem>
): BaseRecyclerViewAdapter<DisplayableBeaconItem>(context, itemList) {
    /**
     * Receives the item bound to a row when that row's action button is clicked, read from the
     * row's tag; it does nothing until the owner replaces it.
     */
    var actionAction: (Any?) -> Unit = {}

    /**
     * Counts data items only; header rows are added in getItemCount.
     */
    override fun getRealItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType) {
            VIEW_TYPE_HEADER -> BeaconCollectStampHeaderViewHolder(context.inflate(
                    R.layout.item_beacon_collect_stamp_header, parent, false))
            else -> BeaconCollectStampViewHolder(context.inflate(
                    R.layout.item_beacon_coupon_or_stamp, parent, false))
        }
    }

    /**
     * Adds one row per distinct contentId among stamp-type items. This equals the number of
     * headers that numberOfHeaderBeforePosition places only when items sharing a contentId are
     * adjacent and every item is a stamp.
     */
    override fun getItemCount(): Int {
        return itemList.size + getGiftCounts(itemList)
    }

    override fun getItemViewType(position: Int): Int {
        return if (!isPositionHeader(position)) VIEW_TYPE_NORMAL else VIEW_TYPE_HEADER
    }

    /**
     * Example with contentIds A, A, B: the rows are a header at 0, A at 1 and 2, a header at 3 and
     * B at 4, so position 4 maps to 4 - 2 = 2.
     */
    override fun getRealItemPosition(position: Int): Int {
        return position - numberOfHeaderBeforePosition(position)
    }

    // Counts the header rows placed before the given position; a header starts each run of items sharing a contentId.
    private fun numberOfHeaderBeforePosition(position: Int): Int {
        if (position == 0) return 0
        var offset = 0
        var currLabel = ""
        // Item i (1-based) sits at position i + offset. Once that exceeds position, the header of
        // item i would be at or after position, so counting stops. For A, A, B and position 3, i =
        // 3 gives 4 > 3 and the result stays 1.
        for (i in 1 ..position) {
            if (i + offset > position) {
                break
            }
            val item = itemList[i - 1]
            val label = item.contentId
            // A contentId that differs from the previous item's starts a new run, which adds one
            // header.
            if (label != currLabel) {
                offset++
                currLabel = label
            } else {
                continue
            }
        }
        return offset
    }

    private fun isPositionHeader(position: Int): Boolean {
        try {
            // A position is a header when the header count rises between it and the next position.
            // For A, A, B the counts at 3 and 4 are 1 and 2, so position 3 is a header.
            return numberOfHeaderBeforePosition(position) != numberOfHeaderBeforePosition(position + 1)
        }
        catch (e: Exception) {
            // An error while counting for the next position, such as indexing past the end of the
            // list, is treated as not a header.
            return false
        }
    }

    private fun getGiftCounts(itemList: List<DisplayableBeaconItem>): Int {
        val tempList: MutableList<String> = mutableListOf()
        for (item in itemList) {
            if (item.type != Configuration.BEACON_TYPE_STAMP) continue
            if(!tempList.contains(item.contentId)) {
                tempList.add(item.contentId)
            }
        }
        return tempList.size
    }

    /**
     * Header row holding the quota text and an expandable detail section.
     */
    inner class BeaconCollectStampHeaderViewHolder(view: View):
            BaseViewHolder(view, false) {
        private var tvQuota: TextView = view.findViewById(R.id.tv_beacon_stamp_header_quota)
        var tvDetailLabel: TextView = view.findViewById(R.id.tv_beacon_stamp_header_detail_label)
        var ivArrow: ImageView = view.findViewById(R.id.iv_beacon_stamp_header_expansion_arrow)
        var elDetail: ExpandableLayout = view.findViewById(R.id.el_beacon_stamp_header)
        private var tvDetail: TextView = view.findViewById(R.id.tv_beacon_stamp_header_detail)

        init {
            view.setOnClickListener {
                // The label is set for the state the section reaches after toggle: a collapsed
                // section gets the plain label and an expanded one gets the "more" label. While a
                // section is still animating, the arrow snaps to the angle its current motion
                // would end at, so the following -180 degree turn lands on the angle for the
                // opposite state.
                when(elDetail.state) {
                    ExpandableLayout.State.COLLAPSING -> {
                        ivArrow.rotation = 0f
                        tvDetailLabel.text =
                                context.getString(R.string.beacon_stamps_header_detail_label)
                    }
                    ExpandableLayout.State.EXPANDING -> {
                        ivArrow.rotation = -180f
                        tvDetailLabel.text =
                                context.getString(R.string.beacon_stamps_header_detail_label_more)
                    }
                    ExpandableLayout.State.EXPANDED -> {
                        tvDetailLabel.text =
                                context.getString(R.string.beacon_stamps_header_detail_label_more)
                    }
                    else -> {
                        tvDetailLabel.text =
                                context.getString(R.string.beacon_stamps_header_detail_label)
                    }
                }
                ivArrow.animate().rotationBy(-180f)
                        .setInterpolator(DecelerateInterpolator()).start()
                elDetail.toggle()
            }
        }

        /**
         * Recycled views may keep an expanded state, so the header is collapsed without animation,
         * with its collapsed label, before binding.
         */
        override fun bindViewHolder(position: Int) {
            elDetail.setExpanded(false, false)
            ivArrow.rotation = 0f
            tvDetailLabel.text = context.getString(R.string.beacon_stamps_header_detail_label_more)
            // position + 1 is the first item row under this header, so the header shows that
            // item's stock and description.
            val stampItem = itemList[getRealItemPosition(position + 1)]
            tvQuota.text = context.getString(R.string.beacon_stamps_header_quota, stampItem.stock)
            tvDetail.text = stampItem.description
        }
    }

    /**
     * Item row with an action button and an expandable terms section.
     */
    inner class BeaconCollectStampViewHolder(view: View):
            BaseViewHolder(view) {
        private var ivThumbnail: ImageView = view.findViewById(R.id.iv_beacon_thumbnail)
        private var tvTitle: TextView = view.findViewById(R.id.tv_beacon_title)
        private var tvPeriod: TextView = view.findViewById(R.id.tv_beacon_period)
        private var tvMore: TextView = view.findViewById(R.id.tv_beacon_more)
        private var tvStock: TextView = view.findViewById(R.id.tv_beacon_stock)
        private var inactiveMask: View = view.findViewById(R.id.v_beacon_inactive_mask)
        private var ivAction: ImageView = view.findViewById(R.id.iv_beacon_action)
        private var tvAction: TextView = view.findViewById(R.id.tv_beacon_action)
        var elTnc: ExpandableLayout = view.findViewById(R.id.el_beacon_tnc)
        private var tvTncLabel: TextView = view.findViewById(R.id.tv_beacon_tnc_label)
        private var tvTnc: TextView = view.findViewById(R.id.tv_beacon_tnc)
        var ivTncArrow: ImageView = view.findViewById(R.id.iv_beacon_tnc_arrow)

        init {
            // Uses the same snapping as the header: mid-animation, the arrow jumps to the end
            // angle of the current motion before turning -180 degrees and toggling.
            val listener = View.OnClickListener {
                if (elTnc.state == ExpandableLayout.State.EXPANDING) {
                    ivTncArrow.rotation = -180f
                }
                if (elTnc.state == ExpandableLayout.State.COLLAPSING) {
                    ivTncArrow.rotation = 0f
                }
                ivTncArrow.animate().rotationBy(-180f)
                        .setInterpolator(DecelerateInterpolator()).start()
                elTnc.toggle()
            }
            tvTncLabel.setOnClickListener(listener)
            ivTncArrow.setOnClickListener(listener)
            // view.tag holds the item set in bindViewHolder, so the callback gets the item
            // currently bound to this row.
            ivAction.setOnClickListener { actionAction(view.tag) }
        }

        override fun bindViewHolder(position: Int) {
            // Recycled rows may keep their terms expanded, so the terms are collapsed without
            // animation and the arrow is reset.
            elTnc.setExpanded(false, false)
            ivTncArrow.rotation = 0f
            val item = itemList[getRealItemPosition(position)]
            itemView.tag = item
            tvStock.setGone(true)
            tvTitle.setTextColor(context.getColorCompat(R.color.accent2))
            tvMore.setTextColor(context.getColorCompat(R.color.accent2))
            val imgOption = RequestOptions().placeholder(R.drawable.temp_stamp_img)
            Glide.with(ivThumbnail).load(item.thumbnail).apply(imgOption).into(ivThumbnail)
            tvTitle.text = item.title
            tvPeriod.text = item.period
            // Redeemed, not-yet-activated and zero-stock items get setGone(false) on the inactive
            // mask; all other items get setGone(true).
            if (item.isRedeemed() || !item.isActivated() || item.stock == 0) {
                inactiveMask.setGone(false)
            } else {
                inactiveMask.setGone(true)
            }

            tvTnc.text = item.tnc

            // Stock is checked first, so a zero-stock item shows the out-of-stock label even when
            // it is redeemable. Otherwise both cases show the redeem label, and only the button
            // image tells a redeemable item from one that is not.
            when {
                item.stock == 0 -> {
                    tvAction.text = context.getString(R.string.beacon_out_of_stock)
                    ivAction.setImageResource(R.drawable.btn_round_sml_3)
                }
                !item.isRedeemable() -> {
                    tvAction.text = context.getString(R.string.beacon_redeem)
                    ivAction.setImageResource(R.drawable.btn_round_sml_4)
                }
                else -> {
                    tvAction.text = context.getString(R.string.beacon_redeem)
                    ivAction.setImageResource(R.drawable.btn_round_sml_1)
                }
            }
        }
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_NORMAL = 1
    }
}
