/*
 * Shows a tabbed pager of beacon pages plus a tappable location map. When the view is created, it
 * logs an analytics event and connects BeaconPagerAdapter to the ViewPager and TabLayout. It then
 * fetches the map URL, asks for coarse location if that is missing and the device has BLE, and
 * opens the tab passed through newInstance. A granted location permission is rebroadcast locally,
 * and an OK location-settings result is passed to the current page if it is a
 * BeaconNearbyFragment. duringCreateView reads the lateinit views that bindViews assigns, so
 * bindViews has to run first.
 */
package com.dradavex.mcpclub.ibeacon

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.dialog.PhotoViewDialog
import com.dradavex.mcpclub.extensions.checkPermission
import com.dradavex.mcpclub.extensions.isCoarseLocationGranted
import com.dradavex.mcpclub.extensions.showSimpleTextDialog
import com.dradavex.mcpclub.extensions.setGone
import com.dradavex.mcpclub.flurry.Flurry

class BeaconFragment : BaseTabFragment() {

    override val layoutRes: Int = R.layout.fragment_beacon

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    /**
     * Stays null until duringCreateView, so onActivityResult skips forwarding before the pager
     * exists.
     */
    private var adapter: BeaconPagerAdapter? = null
    lateinit var ivLocation: ImageView
    lateinit var tvLocation: TextView
    /**
     * Stays empty until the API responds; an empty value keeps the map icon and label hidden.
     */
    var beaconMapUrl: String = ""

    override fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_beacon_tabs)
        viewPager = rootView.findViewById(R.id.vp_beacon_pager)
        ivLocation = rootView.findViewById(R.id.iv_beacon_location_map)
        tvLocation = rootView.findViewById(R.id.tv_beacon_location_map)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_MCP_SURPRISE)

        adapter = BeaconPagerAdapter(context!!, childFragmentManager)
        // Keeps one page on each side of the current one alive instead of destroying it.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // The click listener reads beaconMapUrl when tapped, not when created, so it always opens
        // the latest value.
        APIManager.getBeaconMapUrl(context!!).subscribe(APIResponseObserver(this) { response ->
            beaconMapUrl = response
            ivLocation.setGone(beaconMapUrl.isEmpty())
            tvLocation.setGone(beaconMapUrl.isEmpty())
            // The listener is set even for an empty URL, but the icon is gone then, so it cannot
            // be tapped.
            ivLocation.setOnClickListener {
                val dialog = PhotoViewDialog.newInstance(beaconMapUrl)
                dialog.show(childFragmentManager, "Beacon Map")
            }
        })


        // Request - Coarse Location (for Bluetooth Permissions)
        if (!context!!.isCoarseLocationGranted() && MCPBeaconManager.hasBLE(context!!)) {
            // The permission result comes back through onLocationPermissionResult.
            activity?.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, BaseActivity.REQUEST_CODE_LOCATION_PERMISSION)
        }

        // Initial Fragment Tab Position is optional so null check is made first
        arguments?.apply {
            // Falls back to tab 0 when the key is missing. A fragment built without newInstance
            // has null arguments and skips this block.
            val initialTabPosition = getInt("initialTabPosition", 0)
            viewPager.currentItem = initialTabPosition
        }
    }

    override fun onLocationPermissionResult(granted: Boolean) {

        if (granted) {
            // Broadcast that the location permission was granted
            val intent = Intent(Constants.BROADCAST_LOCATION_PERMISSION_GRANTED)
            // The broadcast stays inside the app process; only receivers registered for this
            // action react.
            LocalBroadcastManager
                .getInstance(context!!)
                .sendBroadcast(intent)
        } else {
            // Inform user location permission is required
            childFragmentManager.showSimpleTextDialog(getString(R.string.beacon_location_permission_not_granted_dialog))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // This request code is forwarded only to the nearby tab, and only when it is the
            // current page and the result is OK.
            Constants.REQUEST_CHECK_LOCATION_SETTINGS -> {
                val result = Activity.RESULT_OK == resultCode
                if (result) {
                    adapter?.let {
                        // Returns only a page that has already been created; if none exists,
                        // nothing is notified.
                        val fragment = it.getInstantiatedFragment(viewPager.currentItem)
                        if (fragment != null && fragment is BeaconNearbyFragment) {
                            fragment.onLocationRequestApproved()
                        }
                    }
                }
            }
            else -> {
                // Any other request code goes to the base class handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun hasToolbarShadow() = false

    override fun toolBarTitleRes() = R.string.toolbar_beacon

    companion object {
        /**
         * The tab index is stored in arguments so it survives fragment recreation;
         * duringCreateView reads it back.
         */
        fun newInstance(initialTabPosition: Int): BeaconFragment = BeaconFragment().apply { arguments = Bundle().apply { putInt("initialTabPosition", initialTabPosition) } }
    }
}
