/*
 * Shows the tiles and opens the matching screen on a tap. bindViews collects the eight
 * MenuItemView tiles by id, duringCreateView makes this fragment the click listener of each one,
 * and onClick turns the tapped view's id into a new fragment and pushes it. menuItems is lateinit,
 * so bindViews has to run before duringCreateView.
 */
package com.dradavex.mcpclub.menu

import android.os.Bundle
import android.view.View

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.about.AboutUsFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.camera.CameraFragment
import com.dradavex.mcpclub.coupon.CouponListFragment
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.ibeacon.BeaconFragment
import com.dradavex.mcpclub.movie.MovieFragment
import com.dradavex.mcpclub.transport.TransportationFragment
import com.dradavex.mcpclub.vr.VRFragment
import com.dradavex.mcpclub.widget.MenuItemView

/**
 * Root of tab 4: one tile for each screen that only the menu and the notification redirects
 * reach.
 */
class MenuFragment : BaseTabFragment(), View.OnClickListener {

    override val layoutRes: Int = R.layout.fragment_menu

    override fun toolBarTitleRes(): Int = 0

    /**
     * As with the root of the parking tab, 0 gives no back button: the menu is the bottom of its
     * own stack.
     */
    override fun leftButtonRes(): Int = 0

    private lateinit var menuItems: List<MenuItemView>

    override fun bindViews(rootView: View) {
        // The order of these ids does not matter, because onClick dispatches on v.id; the list
        // only serves to attach the listener to each tile.
        menuItems = listOf(R.id.menu_item_events, R.id.menu_item_coupons, R.id.menu_item_movies,
                R.id.menu_item_camera, R.id.menu_item_vr, R.id.menu_item_transport,
                R.id.menu_item_beacon, R.id.menu_item_about_us)
                .map { rootView.findViewById<MenuItemView>(it) }
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        menuItems.forEach { it.setOnClickListener(this) }
    }

    override fun onClick(v: View) {
        // A click from any view not listed returns without pushing anything. Each tap builds a new
        // fragment instance, so state from an earlier visit is not carried over.
        val fragment = when (v.id) {
            R.id.menu_item_events -> EventsFragment()
            R.id.menu_item_coupons -> CouponListFragment()
            R.id.menu_item_movies -> MovieFragment()
            R.id.menu_item_camera -> CameraFragment()
            R.id.menu_item_vr -> VRFragment()
            R.id.menu_item_transport -> TransportationFragment()
            R.id.menu_item_beacon -> BeaconFragment()
            R.id.menu_item_about_us -> AboutUsFragment()
            else -> return
        }
        // Pushed over the menu as MainActivity.redirectFromNotification does, so Back returns here.
        pushFragment(fragment, popBackStack = true, shouldAdd = false)
    }
}
