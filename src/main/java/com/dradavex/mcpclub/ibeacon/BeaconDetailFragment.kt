/*
 * Shows one beacon item taken from the fragment arguments: an image, the title, period and
 * description, an optional external link, and a redeem action whose look and click behaviour
 * depend on the item's type, stock and activation. bindViews fills the view fields, and
 * updateContent then reads the item from the arguments and renders it. Rendering runs once when
 * the view is created and again on every local beacon-transaction broadcast. The receiver is
 * registered in duringCreateView and unregistered in onDestroyView. Tapping an active redeem
 * button opens the QR scanner with the same item.
 */
package com.dradavex.mcpclub.ibeacon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.dialog.PhotoViewDialog
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.setGone
import com.dradavex.mcpclub.setGone
import com.dradavex.mcpclub.setVisible

class BeaconDetailFragment : BaseTabFragment() {

    override val layoutRes: Int = R.layout.fragment_beacon_detail

    /**
     * updateContent reads every one of these lateinit fields, so they must be bound before
     * duringCreateView calls it, or the first access throws.
     */
    override fun bindViews(rootView: View) {
        ivImage = rootView.findViewById(R.id.iv_beacon_detail_image)
        tvTitle = rootView.findViewById(R.id.tv_beacon_detail_title)
        tvPeriod = rootView.findViewById(R.id.tv_beacon_detail_period)
        tvContent = rootView.findViewById(R.id.tv_beacon_detail_content)
        tvMore = rootView.findViewById(R.id.tv_beacon_detail_more)
        ivAction = rootView.findViewById(R.id.iv_beacon_detail_action)
        tvAction = rootView.findViewById(R.id.tv_beacon_detail_action)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        updateContent()
        // Registration is paired with the unregister in onDestroyView, so broadcasts only
        // re-render while the view exists; context!! throws if the fragment is detached.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
                transactionUpdateReceiver,
                IntentFilter(Constants.BROADCAST_BEACON_TRANSACTION_UPDATE)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(transactionUpdateReceiver)
    }

    /**
     * The broadcast's intent is ignored; any matching broadcast simply re-reads the argument item
     * and redraws all views.
     */
    private val transactionUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateContent()
        }
    }

    private fun updateContent() {
        // The key must match the one used in newInstance; if the arguments or the item are
        // missing, nothing is rendered and the views keep their layout defaults.
        arguments?.getParcelable<DisplayableBeaconItem>("beaconItem")?.let { item ->

            if (item.hasImage) {
                // The full image takes priority over the thumbnail. Either way a tap opens the
                // same URL in an enlarged photo dialog.
                ivImage.setGone(false)
                Glide.with(this)
                        .load(item.image)
                        .apply(RequestOptions().placeholder(R.drawable.ph_1_33_large))
                        .into(ivImage)

                ivImage.setOnClickListener {
                    val dialog = PhotoViewDialog.newInstance(item.image)
                    dialog.show(childFragmentManager, "Large Beacon Image")
                }
            } else if (item.hasThumbnail) {
                // No full image, fall back to the thumbnail
                ivImage.setGone(false)
                Glide.with(this)
                        .load(item.thumbnail)
                        .apply(RequestOptions().placeholder(R.drawable.ph_1_33_large))
                        .into(ivImage)

                ivImage.setOnClickListener {
                    val dialog = PhotoViewDialog.newInstance(item.thumbnail)
                    dialog.show(childFragmentManager, "Large Beacon Image")
                }
            } else {
                ivImage.setGone(true)
            }

            tvTitle.text = item.title
            tvPeriod.text = item.period
            tvContent.text = item.description

            // The link row is hidden when the link is empty. Its click listener is still set, but
            // a gone view cannot be tapped.
            tvMore.setGone(item.externalLink.isEmpty())

            tvMore.setOnClickListener {
                val intent = Intent(context!!, InAppBrowserActivity::class.java)
                intent.putExtra(Constants.INTENT_URL, item.externalLink)
                startActivity(intent)
            }

            // Example: a coupon that is redeemable, has stock 5 and is not activated gets a
            // visible redeem label on the btn_round_sml_4 background with a no-op click. A stamp
            // in the same state hides the action entirely. With stock 0, either type shows
            // out-of-stock.
            when (item.type) {
                Configuration.BEACON_TYPE_STAMP -> {
                    tvTitle.setTextColor(getColorCompat(R.color.accent2))
                    if (item.isRedeemable()) {
                        if (item.stock == 0) {
                            setVisible(ivAction, tvAction)
                            ivAction.setImageResource(R.drawable.btn_round_sml_3)
                            tvAction.text = getString(R.string.beacon_out_of_stock)
                            // The empty listener replaces any startScanner listener left from an
                            // earlier render, so an out-of-stock button does nothing.
                            ivAction.setOnClickListener {}
                        } else {

                            // isRedeemable is already true inside this branch, so activation alone
                            // decides whether redeeming is offered.
                            if (item.isActivated() && item.isRedeemable()) {
                                setVisible(ivAction, tvAction)
                                ivAction.setImageResource(R.drawable.btn_round_sml_1)
                                tvAction.text = getString(R.string.beacon_redeem)
                                ivAction.setOnClickListener {
                                    startScanner()
                                }
                            } else {
                                setGone(ivAction, tvAction)
                            }
                        }
                    } else {
                        setGone(ivAction, tvAction)
                    }
                }
                Configuration.BEACON_TYPE_COUPON -> {
                    tvTitle.setTextColor(getColorCompat(R.color.accent))
                    if (item.isRedeemable()) {
                        if (item.stock == 0) {
                            setVisible(ivAction, tvAction)
                            ivAction.setImageResource(R.drawable.btn_round_sml_3)
                            tvAction.text = getString(R.string.beacon_out_of_stock)
                            ivAction.setOnClickListener {}
                        } else {
                            if (item.isActivated() && item.isRedeemable()) {
                                setVisible(ivAction, tvAction)
                                ivAction.setImageResource(R.drawable.btn_round_sml_1)
                                tvAction.text = getString(R.string.beacon_redeem)
                                ivAction.setOnClickListener {
                                    startScanner()
                                }
                            } else {
                                // Unlike stamps, an inactive coupon keeps a visible but inert
                                // redeem button instead of hiding it.
                                setVisible(ivAction, tvAction)
                                ivAction.setImageResource(R.drawable.btn_round_sml_4)
                                tvAction.text = getString(R.string.beacon_redeem)
                                ivAction.setOnClickListener {}
                            }
                        }
                    } else {
                        setGone(ivAction, tvAction)
                    }
                }
                else -> {
                    // Any type other than stamp or coupon only gets a title colour and never shows
                    // an action.
                    tvTitle.setTextColor(getColorCompat(R.color.accent3))
                    setGone(ivAction, tvAction)
                }
            }
        }
    }

    /**
     * Does nothing if the fragment has no context. The scanner receives the item re-read from the
     * arguments under INTENT_BEACON_ITEM.
     */
    private fun startScanner() {
        context?.let {
            val intent = Intent(it, QRCodeScannerActivity::class.java)
            intent.putExtra(Constants.INTENT_BEACON_ITEM, arguments?.getParcelable<DisplayableBeaconItem>("beaconItem"))
            startActivity(intent)
        }
    }

    private lateinit var ivImage: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvPeriod: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvMore: TextView
    private lateinit var ivAction: ImageView
    private lateinit var tvAction: TextView

    override fun toolBarTitleRes(): Int = R.string.toolbar_beacon

    companion object {

        /**
         * Stores the item under the "beaconItem" key that both updateContent and startScanner read
         * back, so fragments created without this factory render nothing.
         */
        fun newInstance(beaconItem: DisplayableBeaconItem): BeaconDetailFragment {
            val fragment = BeaconDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("beaconItem", beaconItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
