/*
 * Shows the nearby beacon items in one RecyclerView and keeps that list and its first row current.
 * The list comes from MCPBeaconManager and always passes through filter and then sort, both on
 * creation and whenever a content or transaction broadcast arrives. The adapter's handlers open
 * the detail screen, open the QR scanner for redeemable items, and walk the user through location
 * permission, location service and Bluetooth. The five receivers registered in duringCreateView
 * are unregistered in onDestroyView, and permission, location and Bluetooth changes only redraw
 * row 0.
 */
package com.dradavex.mcpclub.ibeacon

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.checkPermission
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.isCoarseLocationGranted
import com.dradavex.mcpclub.extensions.isLocationEnabled
import com.dradavex.mcpclub.extensions.getLastActivatedSubContentId
import com.dradavex.mcpclub.extensions.showLocationServiceDialog
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class BeaconNearbyFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.layout_recyclerview_only

    override fun bindViews(rootView: View) {
        recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        val padding96 = 96.dp()
        recyclerViewSuite.recyclerView.setPadding(0, 0, 0, padding96)
        recyclerViewSuite.recyclerView.addItemDecoration(
                VerticalSpacingItemDecoration(8.dp())
        )
        recyclerViewSuite.recyclerView.addItemDecoration(BeaconInactiveSectionHeaderDecoration())
        // The initial list is built with the same filter-then-sort pipeline that both update
        // receivers use, so the order stays the same after a refresh.
        adapter = BeaconNearbyAdapter(
                context!!,
                sort(filter(MCPBeaconManager.getFilteredDisplayableItems())),
                recyclerViewSuite)
        adapter.setHasStableIds(true)
        recyclerViewSuite.setupLinearVertically(context!!, adapter)

        // Each tap fixes only the first missing prerequisite, in the order permission, location
        // service, Bluetooth. A granted permission continues the chain in
        // onRequestPermissionsResult, and a trip to location settings continues it in onStart.
        adapter.settingAction = {
            if (context?.isCoarseLocationGranted() == false) {
                checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Constants.LOCATION_PERMISSION_CODE)
            } else if (context?.isLocationEnabled() == false) {
                showLocationRequest()
            } else if (MCPBeaconManager.isBlueToothOn() == MCPBeaconManager.BLUETOOTH_OFF) {
                showBluetoothRequest()
            }
        }

        // The clicked view's tag carries the item, so a view with no item tag does nothing.
        adapter.onItemClickListener = View.OnClickListener {
            if (it.tag != null && it.tag is DisplayableBeaconItem) {
                (parentFragment as? BaseTabFragment)?.pushFragment(
                        BeaconDetailFragment.newInstance(it.tag as DisplayableBeaconItem),
                        popBackStack = true,
                        shouldAdd = true)
            }
        }

        // Taps on items that are not redeemable are ignored.
        adapter.actionAction = {
            if (it != null && it is DisplayableBeaconItem && it.isRedeemable()) {
                val intent = Intent(context!!, QRCodeScannerActivity::class.java)
                // The item is sent as a Parcelable extra, so DisplayableBeaconItem has to
                // implement Parcelable.
                intent.putExtra(Constants.INTENT_BEACON_ITEM, it)
                startActivity(intent)
            }
        }

        // Three app-local broadcasts go through LocalBroadcastManager and two system broadcasts go
        // through the context. Each one must be unregistered through the same path in
        // onDestroyView, which pairs with this view-creation step.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(contentUpdateReceiver, IntentFilter(Constants.BROADCAST_BEACON_CONTENT_UPDATE))
        LocalBroadcastManager.getInstance(context!!).registerReceiver(locationPermissionGrantedReceiver, IntentFilter(Constants.BROADCAST_LOCATION_PERMISSION_GRANTED))
        LocalBroadcastManager.getInstance(context!!).registerReceiver(transactionUpdateReceiver, IntentFilter(Constants.BROADCAST_BEACON_TRANSACTION_UPDATE))
        context!!.registerReceiver(locationSettingUpdateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        context!!.registerReceiver(bluetoothSettingUpdateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(contentUpdateReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(locationPermissionGrantedReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(transactionUpdateReceiver)
        context!!.unregisterReceiver(locationSettingUpdateReceiver)
        context!!.unregisterReceiver(bluetoothSettingUpdateReceiver)
    }

    override fun onStart() {
        super.onStart()
        // Set only when the user leaves for the location settings screen; on return the Bluetooth
        // prompt is shown once, if Bluetooth is off, and the flag is cleared.
        if (isRequestingUserToTurnOnLocation) {
            onLocationRequestApproved()
            isRequestingUserToTurnOnLocation = false
        }
    }

    /**
     * A denial, or a cancelled request with empty results, leaves everything unchanged. When
     * location and Bluetooth are already on, only row 0 is redrawn, the same row the settings
     * receivers refresh.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            Constants.LOCATION_PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (context?.isLocationEnabled() == false) {
                        showLocationRequest()
                    } else if (MCPBeaconManager.isBlueToothOn() == MCPBeaconManager.BLUETOOTH_OFF) {
                        showBluetoothRequest()
                    } else {
                        adapter.notifyItemChanged(0)
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The positive button sets the flag before leaving for system settings, so that onStart can go
     * on to the Bluetooth check when the user returns.
     */
    private fun showLocationRequest() {
        activity?.showLocationServiceDialog(
                DialogInterface.OnClickListener { _, _ ->
                    isRequestingUserToTurnOnLocation = true
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                },
                DialogInterface.OnClickListener { _, _ ->
                    // Do nothing
                })
    }

    /**
     * The dialog cannot be dismissed outside its buttons. After OK, the resulting state change
     * reaches bluetoothSettingUpdateReceiver, which redraws row 0.
     */
    private fun showBluetoothRequest() {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(R.string.turn_on_bluetooth_message)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        MCPBeaconManager.turnOn()
                    })
                    .setNegativeButton(R.string.cancel, { _, _ ->
                        // Do nothing
                    })
                    .setCancelable(false)
                    .create()
                    .show()

        }
    }

    /**
     * Keeps only non-stamp items that are inside their display date and not yet redeemed, then
     * drops some sold-out coupons.
     */
    private fun filter(items: MutableList<DisplayableBeaconItem>) =
            items.filter {
                it.type != Configuration.BEACON_TYPE_STAMP && it.isWithinDisplayDate && !it.isRedeemed()
            }.filterNot {
                // Removes any coupon with no stock left, but one the user still holds to redeem,
                // which stays to show that it is out of stock.
                it.type == Configuration.BEACON_TYPE_COUPON && it.stock <= 0 && (it.stock > 0 || !it.isRedeemable())
            }


    /**
     * The result holds the last-activated item first, then the other activated items in their
     * natural order, then the inactive items in their natural order. Example: activated A, B, C,
     * where C matches the last-activated id, and inactive D gives C, sorted(A, B), D.
     */
    private fun sort(filteredItems: List<DisplayableBeaconItem>): List<DisplayableBeaconItem> {
        val activatedItems = ArrayList<DisplayableBeaconItem>()
        val inactiveItems = ArrayList<DisplayableBeaconItem>()
        activatedItems.addAll(filteredItems.filter { it.isActivated() })
        inactiveItems.addAll(filteredItems.filterNot { it.isActivated() })
        val result = ArrayList<DisplayableBeaconItem>()
        // The most recently activated item comes first
        val iterator = activatedItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Every activated item whose subContentId matches is moved to the front, so several
            // matches keep their original relative order ahead of the sorted rest.
            if (item.subContentId == context!!.getLastActivatedSubContentId() && item.isActivated()) {
                result.add(item)
                // Removing through the iterator avoids a ConcurrentModificationException and stops
                // the item from being added again in the sorted activated part.
                iterator.remove()
            }
        }
        result.addAll(activatedItems.sorted())
        result.addAll(inactiveItems.sorted())
        return result
    }

    private lateinit var recyclerViewSuite: RecyclerViewSuite
    private lateinit var adapter: BeaconNearbyAdapter
    /**
     * Rebuilds the whole list, so any content change can move items between the activated and
     * inactive groups.
     */
    private val contentUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            adapter.setItemList(
                sort(filter(MCPBeaconManager.getFilteredDisplayableItems())))
        }
    }

    /**
     * Set only by the location dialog's positive button, and read and cleared in onStart.
     */
    private var isRequestingUserToTurnOnLocation = false

    private val transactionUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            adapter.setItemList(sort(filter(MCPBeaconManager.getFilteredDisplayableItems())))
        }
    }

    /**
     * Only the first row depends on permission state, so the rest of the list is not rebound.
     */
    private val locationPermissionGrantedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            adapter.notifyItemChanged(0)
        }
    }

    private val locationSettingUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            adapter.notifyItemChanged(0)
        }
    }

    private val bluetoothSettingUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra gives ERROR. Transitional states such as turning on or off are
            // ignored, and only the settled ON and OFF states trigger a redraw.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                adapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * Checks Bluetooth only and assumes location is already handled. It prompts only when
     * Bluetooth is reported off.
     */
    fun onLocationRequestApproved() {
        if (MCPBeaconManager.isBlueToothOn() == MCPBeaconManager.BLUETOOTH_OFF) {
            showBluetoothRequest()
        }
    }
}
