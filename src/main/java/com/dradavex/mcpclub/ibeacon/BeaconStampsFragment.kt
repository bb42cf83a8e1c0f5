/*
 * Shows a vertical list of stamp-type beacon items: it pulls the items from MCPBeaconManager,
 * keeps those of stamp type within their display date, and orders them by content group with
 * activated items first. The adapter is created on the first refresh and kept in a field, so later
 * refreshes and recreated views reuse it. While the view exists, two local broadcasts (content and
 * transaction updates) each trigger the same refresh. Tapping an item pushes its detail screen
 * onto the parent tab fragment, and the item's action opens the QR scanner for redeemable items.
 */
package com.dradavex.mcpclub.ibeacon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class BeaconStampsFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.fragment_beacon_collected_stamps

    private lateinit var recyclerViewSuite: RecyclerViewSuite
    private lateinit var tvEmpty: TextView

    /**
     * Stays null until the first refreshList call. It lives on the fragment rather than the view,
     * so it outlives a destroyed view.
     */
    private var adapter: BeaconCollectedStampsAdapter? = null

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_beacon_collected_stamps)
        tvEmpty = rootView.findViewById(R.id.tv_beacon_collected_stamps_empty_view)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        recyclerViewSuite.emptyView.text = ""
        recyclerViewSuite.recyclerView.setPadding(0, 0, 0, 96.dp())
        recyclerViewSuite.recyclerView.addItemDecoration(VerticalSpacingItemDecoration(8.dp()))

        // On a recreated view the existing adapter is attached to the new RecyclerView here, and
        // the refresh below only swaps its data.
        if (adapter != null) {
            recyclerViewSuite.setupLinearVertically(context!!, adapter!!)
        }

        // The list is loaded once before the receivers are registered, so the view has data even
        // if no broadcast arrives.
        refreshList()
        LocalBroadcastManager.getInstance(context!!)
                .registerReceiver(contentUpdateReceiver, IntentFilter(Constants.BROADCAST_BEACON_CONTENT_UPDATE))
        LocalBroadcastManager.getInstance(context!!)
                .registerReceiver(transactionUpdateReceiver, IntentFilter(Constants.BROADCAST_BEACON_TRANSACTION_UPDATE))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // These calls undo the registrations made in duringCreateView, so each view lifetime has
        // exactly one registration per receiver.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(contentUpdateReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(transactionUpdateReceiver)
    }

    private val contentUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshList()
        }
    }

    private val transactionUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshList()
        }
    }

    private fun refreshList() {
        var beaconItems: List<DisplayableBeaconItem> = MCPBeaconManager.getFilteredDisplayableItems()

        beaconItems = filter(beaconItems)
        beaconItems = sort(beaconItems)

        // The branch runs only on the first refresh, which builds the adapter and wires both
        // listeners once. Later refreshes pass the new list to setItemList.
        if (adapter == null) {
            adapter = BeaconCollectedStampsAdapter(context!!, beaconItems)
            recyclerViewSuite.setupLinearVertically(context!!, adapter!!)
            adapter!!.onItemClickListener = View.OnClickListener { v ->
                if (v.tag != null && v.tag is DisplayableBeaconItem) {
                    val parentFragment = parentFragment as? BaseTabFragment

                    if (parentFragment != null) {
                        parentFragment.pushFragment(BeaconDetailFragment.newInstance((v.tag as DisplayableBeaconItem)),
                                true,
                                true)
                    }
                }
            }

            adapter!!.actionAction = {
                if (it != null && it is DisplayableBeaconItem && it.isRedeemable()) {
                    startActivity(Intent(context!!, QRCodeScannerActivity::class.java).apply {
                        putExtra(Constants.INTENT_BEACON_ITEM, it)
                    })
                }
            }
        } else {
            adapter!!.setItemList(beaconItems)
        }
    }

    /**
     * Both conditions must hold. A stamp outside its display date is dropped, and so is any
     * non-stamp item.
     */
    private fun filter(items: List<DisplayableBeaconItem>): List<DisplayableBeaconItem> {
        return items.filter {
            it.type == Configuration.BEACON_TYPE_STAMP
        }.filter {
            it.isWithinDisplayDate
        }
    }

    private fun sort(items: List<DisplayableBeaconItem>): List<DisplayableBeaconItem> {
        // groupBy keeps groups in the order their first item appears. Example: [A1 inactive, B1
        // active, A2 active] yields A2, A1, B1. Within each half of a group, the input order is
        // kept.
        val subGroups = items.groupBy { it.contentId }
        val sorted = arrayListOf<DisplayableBeaconItem>()

        subGroups.forEach {
            sorted.addAll(it.value.filter {
                it.isActivated()
            })
            sorted.addAll(it.value.filter {
                !it.isActivated()
            })
        }

        return sorted
    }
}
