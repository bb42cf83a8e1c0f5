/*
 * A RecyclerView adapter that shows a status header at position 0 and one row per beacon item
 * after it. getItemViewType picks the row kind: position 0 is the settings header, stamps and
 * coupons share one row, promotions get their own row, and any other type falls back to a plain
 * message row. onCreateViewHolder inflates the matching layout. Every item holder turns the
 * adapter position into a list index with getRealItemPosition and stores the bound item in
 * itemView.tag. Taps leave the adapter through the settingAction and actionAction callbacks, which
 * the owner assigns after construction.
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
import com.dradavex.mcpclub.extensions.hash
import com.dradavex.mcpclub.extensions.inflate
import com.dradavex.mcpclub.extensions.isCoarseLocationGranted
import com.dradavex.mcpclub.extensions.isLocationEnabled
import com.dradavex.mcpclub.extensions.setGone
import com.dradavex.mcpclub.widget.RecyclerViewSuite
import net.cachapa.expandablelayout.ExpandableLayout

class BeaconNearbyAdapter(
        context: Context,
        itemList: List<DisplayableBeaconItem>,
        recyclerViewSuite: RecyclerViewSuite? = null)
    : BaseRecyclerViewAdapter<DisplayableBeaconItem>(context, itemList, recyclerViewSuite) {

    /**
     * Called by the header's action text. The default is a no-op, so taps before the owner assigns
     * a handler do nothing.
     */
    var settingAction: () -> Unit = {}
    /**
     * Receives the tapped row's itemView.tag, which is the DisplayableBeaconItem last bound to
     * that row. The parameter is Any? because view tags are untyped.
     */
    var actionAction: (Any?) -> Unit = {}

    /**
     * The header never reads itemList. It reflects the device state at bind time, so it only
     * changes when the adapter rebinds position 0.
     */
    inner class BeaconSettingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_beacon_setting_title)
        private val tvAction = itemView.findViewById<TextView>(R.id.tv_beacon_setting_action)
        private val space = itemView.findViewById<View>(R.id.v_beacon_setting_bottom_space)


        init {
            tvAction.setOnClickListener {
                settingAction()
            }
        }

        /**
         * Checks run in priority order: missing BLE hardware wins over the permission, location
         * and Bluetooth checks, and the header is hidden only when everything is ready.
         */
        override fun bindViewHolder(position: Int) {
            when {
                !MCPBeaconManager.hasBLE(context) -> {
                    tvTitle.text = context.getString(R.string.beacon_not_support_ble)
                    tvAction.setGone(true)
                    space.setGone(false)
                }
                // Any one of these shows the prompt with its action: coarse location permission
                // not granted, location services off, or Bluetooth reported as BLUETOOTH_OFF.
                !context.isCoarseLocationGranted() ||
                    !context.isLocationEnabled() ||
                    MCPBeaconManager.isBlueToothOn() == MCPBeaconManager.BLUETOOTH_OFF -> {
                    tvTitle.text = context.getString(R.string.beacon_please_enable_location_and_bluetooth)
                    tvTitle.setGone(false)
                    tvAction.setGone(false)
                    space.setGone(false)
                }
                else -> {
                    // When scanning prerequisites are met, all three views are gone and the header
                    // takes up no visible space.
                    tvTitle.setGone(true)
                    tvAction.setGone(true)
                    space.setGone(true)
                }
            }
        }
    }

    /**
     * Row for both stamps and coupons. Colours, placeholder, stock badge and action button vary by
     * type, stock and redemption state.
     */
    inner class BeaconCouponOrStampViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val ivThumbnail = itemView.findViewById<ImageView>(R.id.iv_beacon_thumbnail)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_beacon_title)
        private val tvPeriod = itemView.findViewById<TextView>(R.id.tv_beacon_period)
        private val tvMore = itemView.findViewById<TextView>(R.id.tv_beacon_more)
        private val tvStock = itemView.findViewById<TextView>(R.id.tv_beacon_stock)
        private val inactiveMask = itemView.findViewById<View>(R.id.v_beacon_inactive_mask)
        private val ivAction = itemView.findViewById<ImageView>(R.id.iv_beacon_action)
        private val tvAction = itemView.findViewById<TextView>(R.id.tv_beacon_action)
        val elTnc = itemView.findViewById<ExpandableLayout>(R.id.el_beacon_tnc)
        private val tvTncLabel = itemView.findViewById<TextView>(R.id.tv_beacon_tnc_label)
        private val tvTnc = itemView.findViewById<TextView>(R.id.tv_beacon_tnc)
        val ivTncArrow = itemView.findViewById<ImageView>(R.id.iv_beacon_tnc_arrow)


        init {
            // One listener serves both the label and the arrow, so either toggles the terms
            // section and animates the arrow the same way.
            val listener = View.OnClickListener {
                // Reset the arrow to its end position if an animation is still running
                when(elTnc.state) {
                    // EXPANDING sets the arrow to -180 and COLLAPSING sets it to 0, so the next
                    // -180 rotation always ends on 0 or -180 instead of drifting when a toggle
                    // lands mid-animation.
                    ExpandableLayout.State.EXPANDING -> ivTncArrow.rotation = -180f
                    ExpandableLayout.State.COLLAPSING -> ivTncArrow.rotation = 0f
                    else -> {}
                }
                // rotationBy is relative to the current angle, so the snap above fixes the
                // starting point. The angle accumulates across toggles until bindViewHolder sets
                // it back to 0.
                ivTncArrow.animate()
                    .rotationBy(-180f)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
                // The toggle starts after the arrow animation, and elTnc's EXPANDING or COLLAPSING
                // state is what the next tap reads.
                elTnc.toggle()
            }
            tvTncLabel.setOnClickListener(listener)
            ivTncArrow.setOnClickListener(listener)
            // The tag is set in bindViewHolder, so the callback gets the item currently shown in
            // this recycled view.
            ivAction.setOnClickListener {
                actionAction(itemView.tag)
            }

        }

        override fun bindViewHolder(position: Int) {
            // Recycled views can carry an expanded terms section from another item. This collapses
            // it without animation and resets the arrow to match.
            elTnc.setExpanded(false, false)
            ivTncArrow.rotation = 0f

            // For example, adapter position 1 maps to itemList[0], because the header occupies
            // position 0.
            val item = itemList[getRealItemPosition(position)]
            itemView.tag = item
            // getItemViewType sends only stamp and coupon types to this holder, so these are the
            // only two branches reached.
            when(item.type) {
                Configuration.BEACON_TYPE_STAMP -> {
                    tvStock.setGone(true)
                    tvTitle.setTextColor(context.getColorCompat(R.color.accent2))
                    tvMore.setTextColor(context.getColorCompat(R.color.accent2))
                    Glide.with(ivThumbnail).load(item.thumbnail).apply(RequestOptions().placeholder(R.drawable.temp_stamp_img)).into(ivThumbnail)
                }
                Configuration.BEACON_TYPE_COUPON -> {
                    tvStock.setGone(false)
                    tvTitle.setTextColor(context.getColorCompat(R.color.accent))
                    tvMore.setTextColor(context.getColorCompat(R.color.accent))
                    Glide.with(ivThumbnail).load(item.thumbnail).apply(RequestOptions().placeholder(R.drawable.ph_1_3333)).into(ivThumbnail)
                }
            }
            tvTitle.text = item.title
            tvPeriod.text = item.period
            // The quota text is filled even for stamps, where tvStock is hidden.
            tvStock.text = context.getString(R.string.beacon_quota, item.stock)

            when {
                // The row is masked when the item is redeemed, not activated, or out of stock. For
                // example, an activated, unredeemed coupon with stock 0 is masked and greyed.
                item.isRedeemed() || !item.isActivated() || item.stock == 0 -> {
                    inactiveMask.setGone(false)
                    tvStock.setBackgroundColor(context.getColorCompat(R.color.beacon_stock_inactive))
                }
                else -> {
                    inactiveMask.setGone(true)
                    tvStock.setBackgroundColor(context.getColorCompat(R.color.accent))
                }
            }

            tvTnc.text = item.tnc

            // Out of stock takes priority over type. Otherwise stamps show Collect until
            // isRedeemable() is true and then Redeem, while coupons always show Redeem.
            when {
                item.stock == 0 -> {
                    tvAction.text = context.getString(R.string.beacon_out_of_stock)
                    ivAction.setImageResource(R.drawable.btn_round_sml_3)
                }
                else -> {
                    when(item.type) {
                        Configuration.BEACON_TYPE_STAMP -> {
                            if (!item.isRedeemable()) {
                                tvAction.text = context.getString(R.string.beacon_collect)
                                ivAction.setImageResource(R.drawable.btn_round_sml_2)
                            } else {
                                tvAction.text = context.getString(R.string.beacon_redeem)
                                ivAction.setImageResource(R.drawable.btn_round_sml_1)
                            }
                        }
                        Configuration.BEACON_TYPE_COUPON -> {
                            tvAction.text = context.getString(R.string.beacon_redeem)
                            ivAction.setImageResource(R.drawable.btn_round_sml_1)
                        }
                    }
                }
            }
            // This runs last, so for an inactive item it replaces whichever button image was
            // chosen above while keeping the label text.
            if (!item.isActivated()) {
                ivAction.setImageResource(R.drawable.btn_round_sml_4)
            }
        }
    }

    /**
     * Promotion row: thumbnail, title and period only, with no click handling of its own.
     */
    inner class BeaconPromotionMessageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val ivThumbnail = itemView.findViewById<ImageView>(R.id.iv_beacon_thumbnail)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_beacon_title)
        private val tvPeriod = itemView.findViewById<TextView>(R.id.tv_beacon_period)

        override fun bindViewHolder(position: Int) {
            val item = itemList[getRealItemPosition(position)]
            itemView.tag = item
            Glide.with(ivThumbnail).load(item.thumbnail).apply(RequestOptions().placeholder(R.drawable.ph_1_3333)).into(ivThumbnail)
            tvTitle.text = item.title
            tvPeriod.text = item.period
        }

    }

    /**
     * Fallback row for any type that is not stamp, coupon or promotion. It shows text only, with
     * no image.
     */
    inner class BeaconMessageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_beacon_title)
        private val tvDescription = itemView.findViewById<TextView>(R.id.tv_beacon_description)

        override fun bindViewHolder(position: Int) {
            val item = itemList[getRealItemPosition(position)]
            itemView.tag = item
            tvTitle.text = item.title
            tvDescription.text = item.description
        }
    }

    /**
     * Any viewType other than the first three constants inflates the plain message layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            VIEW_TYPE_SETTING -> {
                val itemView = context.inflate(R.layout.item_beacon_setting, parent, false)
                BeaconSettingViewHolder(itemView)
            }
            VIEW_TYPE_COUPON_OR_STAMP -> {
                val itemView = context.inflate(R.layout.item_beacon_coupon_or_stamp, parent, false)
                BeaconCouponOrStampViewHolder(itemView)
            }
            VIEW_TYPE_PROMOTION_MESSAGE -> {
                val itemView = context.inflate(R.layout.item_beacon_promotion_message, parent, false)
                BeaconPromotionMessageViewHolder(itemView)
            }
            else -> {
                val itemView = context.inflate(R.layout.item_beacon_beacon_message, parent, false)
                BeaconMessageViewHolder(itemView)
            }
        }

    }

    /**
     * Adds one slot for the header, so an empty itemList still shows the header row.
     */
    override fun getItemCount(): Int = itemList.size + 1

    /**
     * Position 0 returns before any list access, so the header never indexes itemList.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> VIEW_TYPE_SETTING
        else -> {
            when(itemList[getRealItemPosition(position)].type) {
                Configuration.BEACON_TYPE_STAMP, Configuration.BEACON_TYPE_COUPON -> VIEW_TYPE_COUPON_OR_STAMP
                Configuration.BEACON_TYPE_PROMOTION -> VIEW_TYPE_PROMOTION_MESSAGE
                else -> VIEW_TYPE_BEACON_MESSAGE
            }
        }
    }

    /**
     * Counts list items only, excluding the header.
     */
    override fun getRealItemCount(): Int = itemList.size

    /**
     * The header's id is fixed at 0. Items take a hash of subContentId, so two items with equal
     * subContentId get the same id.
     */
    override fun getItemId(position: Int): Long = when {
        position == 0 -> 0L
        else -> itemList[getRealItemPosition(position)].subContentId.hash()
    }

    // The first position is taken by the settings header
    override fun getRealItemPosition(position: Int): Int = position - 1

    /**
     * View type codes; 0 is reserved for the settings header.
     */
    companion object {
        const val VIEW_TYPE_SETTING = 0
        const val VIEW_TYPE_COUPON_OR_STAMP = 1
        const val VIEW_TYPE_PROMOTION_MESSAGE = 2
        const val VIEW_TYPE_BEACON_MESSAGE = 3
    }
}
