/*
 * Shows a map with one parking pin per mall and the vacancy text for each, keeping one mall
 * focused at a time. duringCreateView builds a SupportMapFragment on an io thread, attaches it on
 * the main thread and requests the map, while vacancies are fetched at the same time. Both the
 * vacancy response and onMapReady call pinCentral, and taps on the side icons or on unfocused
 * markers switch focus through pinCentral or pinDiscovery, which rebuild the markers. A tap on a
 * focused marker opens a route. googleMap, the four marker fields and the two vacancies are state
 * shared by all of these.
 */
package com.dradavex.mcpclub.parking

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dradavex.mcpclub.Configuration
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.extensions.getDrawableCompat
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.DisposableObserver
import com.dradavex.mcpclub.widget.ParkingPin

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ParkingInfoFragment : BaseFragment(), OnMapReadyCallback, OnMarkerClickListener {
    /**
     * Each mall has a zoom coordinate, used as the camera target, and a real coordinate, used as
     * the marker position.
     */
    private val centralZoomCoordinate = LatLng(Configuration.MCP_CENTRAL_ZOOM_COORDINATE_X, Configuration.MCP_CENTRAL_ZOOM_COORDINATE_Y)
    private val discoveryZoomCoordinate = LatLng(Configuration.MCP_DISCOVERY_ZOOM_COORDINATE_X, Configuration.MCP_DISCOVERY_ZOOM_COORDINATE_Y)
    private val centralRealCoordinate = LatLng(Configuration.MCP_CENTRAL_REAL_COORDINATE_X, Configuration.MCP_CENTRAL_REAL_COORDINATE_Y)
    private val discoveryRealCoordinate = LatLng(Configuration.MCP_DISCOVERY_REAL_COORDINATE_X, Configuration.MCP_DISCOVERY_REAL_COORDINATE_Y)

    private  lateinit var mapFragment: SupportMapFragment
    private lateinit var flMapContainer: FrameLayout
    private lateinit var tvCentralVacancy: TextView
    private lateinit var tvDiscoveryVacancy: TextView
    private lateinit var ivCentralMarker: ImageView
    private lateinit var ivDiscoveryMarker: ImageView
    private lateinit var parkingPinDummy: ParkingPin // Drawn into the bitmap of the focused marker

    /**
     * Stays null until onMapReady, and pinCentral and pinDiscovery do nothing while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * onMarkerClick compares the tapped marker against these four references to decide whether to
     * navigate or to switch focus.
     */
    private var centralFocusedMarker: Marker? = null
    private var centralNotFocusedMarker: Marker? = null
    private var discoveryFocusedMarker: Marker? = null
    private var discoveryNotFocusedMarker: Marker? = null

    /**
     * Stays null until the vacancy response supplies it, and is then handed to the pin dummy when
     * that mall is focused.
     */
    private var centralVacancy: ParkingVacancy? = null
    private var discoveryVacancy: ParkingVacancy? = null

    override val layoutRes = R.layout.fragment_parking_info

    /**
     * Uses the dummy view's current laid-out size, so the view must already be measured, because
     * Bitmap.createBitmap rejects a width or height of zero. Callers set the mall type and vacancy
     * first so that the bitmap shows the selected mall.
     */
    private fun getBitmapFromPinDummy() = Bitmap.createBitmap(parkingPinDummy.width, parkingPinDummy.height, ARGB_8888).apply {
        Canvas(this).also {
        parkingPinDummy.draw(it)
    } }


    override fun bindViews(rootView: View) {
        flMapContainer = rootView.findViewById(R.id.fl_parking_info_google_map)
        tvCentralVacancy = rootView.findViewById(R.id.tv_parking_info_central_vacancy)
        tvDiscoveryVacancy = rootView.findViewById(R.id.tv_parking_info_discovery_vacancy)
        ivCentralMarker = rootView.findViewById(R.id.iv_parking_info_central_icon)
        ivDiscoveryMarker = rootView.findViewById(R.id.iv_parking_info_discovery_icon)
        parkingPinDummy = rootView.findViewById(R.id.parking_pin_dummy)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // The constructor runs on an io thread and the result is delivered on the main thread,
        // where the fragment transaction and getMapAsync run.
        Observable.fromCallable { SupportMapFragment() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<SupportMapFragment>(this) {
                    override fun onNext(supportMapFragment: SupportMapFragment) {
                        // The fragment may have detached while the map fragment was being built,
                        // and in that case nothing is attached.
                        if (context == null) return

                        mapFragment = supportMapFragment
                        childFragmentManager.beginTransaction()
                                .replace(R.id.fl_parking_info_google_map, mapFragment)
                                .commitAllowingStateLoss()
                        // onMapReady on this fragment is called back later with the map.
                        mapFragment.getMapAsync(this@ParkingInfoFragment)
                    }

                    override fun onError(e: Throwable) { e.logDebug() }
                })

        // Set vacancies
        APIManager.getParkingVacancies(context!!).subscribe(APIResponseObserver(this) { parkingVacancies ->
            parkingVacancies.vacancies?.forEach { vacancy ->
                when {
                    // This can run before or after onMapReady; pinCentral does nothing until the
                    // map exists, and onMapReady calls it again, so the pin is redrawn with the
                    // vacancy stored here whichever arrives first, unless Discovery was tapped.
                    vacancy.isCentral() -> { tvCentralVacancy.text = vacancy.getDisplayVacancy(context!!); centralVacancy = vacancy; if (discoveryFocusedMarker == null) pinCentral(false) } // Default centre the map to Central Mall
                    // Only the text and the stored vacancy change here; a focused Discovery pin
                    // keeps its old bitmap until pinDiscovery runs again.
                    vacancy.isDiscovery() -> { tvDiscoveryVacancy.text = vacancy.getDisplayVacancy(context!!); discoveryVacancy = vacancy }
                }
            }
        })


        // Set marker onclickListeners
        ivCentralMarker.setOnClickListener { pinCentral(true) }
        // Icon taps pass true, so the camera animates and the tap is logged.
        ivDiscoveryMarker.setOnClickListener { pinDiscovery(true) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map is stored before pinCentral runs, because pinCentral skips its work while
        // googleMap is null.
        this.googleMap = googleMap

        // Move pin to center by default
        pinCentral(false)

        // Set marker click listener on the map
        googleMap.setOnMarkerClickListener(this)
    }

    /**
     * Returning true consumes the click and suppresses the map's default marker handling; markers
     * not tracked here return false and keep that default.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        when (marker) {
            centralFocusedMarker -> {
                val uri = Uri.parse(Configuration.MCP_CENTRAL_GOOGLE_MAP_ROUTE_URI)
                // The intent is restricted to the Maps app package, so resolveActivity returns
                // null when that app is missing, and the web URL is opened instead.
                val intent = Intent(Intent.ACTION_VIEW, uri).apply { `package` = "com.google.android.apps.maps" }
                if (intent.resolveActivity(context!!.packageManager) != null) startActivity(intent)
                else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.MCP_CENTRAL_GOOGLE_MAP_WEB_URL)))
                return true
            }
            // A first tap on an unfocused marker only moves focus; a second tap, now on the
            // focused marker, opens the route.
            centralNotFocusedMarker -> { pinCentral(true); return true }

            discoveryFocusedMarker -> {
                val uri = Uri.parse(Configuration.MCP_DISCOVERY_GOOGLE_MAP_ROUTE_URI)
                val intent = Intent(Intent.ACTION_VIEW, uri).apply { `package` = "com.google.android.apps.maps" }
                if (intent.resolveActivity(context!!.packageManager) != null) startActivity(intent)
                else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.MCP_DISCOVERY_GOOGLE_MAP_WEB_URL)))
                return true
            }
            discoveryNotFocusedMarker -> { pinDiscovery(true); return true }
            else -> return false
        }
    }

    /**
     * Requires both the map and a context; before the map is ready, or after detach, the call is a
     * no-op. animated chooses animateCamera for user taps and moveCamera for the initial
     * placement; only taps are logged as clicks.
     */
    private fun pinCentral(animated: Boolean) {
        if (googleMap != null && context != null) {
            // Both side icons are swapped so that the icon strip matches the focused mall;
            // pinDiscovery uses the other drawable pair.
            ivCentralMarker.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pin_carpark_sml_1))
            ivDiscoveryMarker.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pin_carpark_sml_0))
            // The dummy must be set up before getBitmapFromPinDummy runs below, or the focused
            // marker would show the previous mall.
            parkingPinDummy.setMallType(ParkingPin.MALL_CENTRAL)
            parkingPinDummy.setVacancy(centralVacancy)

            // Each marker is removed before it is re-added, so repeated calls replace the pins
            // instead of stacking them.
            centralNotFocusedMarker?.remove()
            discoveryFocusedMarker?.remove()
            discoveryFocusedMarker = null
            centralFocusedMarker?.remove()
            // anchor(0f, 1f) puts the bitmap's bottom-left corner on the coordinate, while the
            // small pins use bottom-centre (0.5f, 1f).
            centralFocusedMarker = googleMap!!.addMarker(MarkerOptions().position(centralRealCoordinate).icon(fromBitmap(getBitmapFromPinDummy())).anchor(0f, 1f))

            discoveryNotFocusedMarker?.remove()
            // The unfocused mall gets a plain resource image instead of a rendered vacancy pin.
            discoveryNotFocusedMarker = googleMap!!.addMarker(MarkerOptions().position(discoveryRealCoordinate).icon(fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.pin_carpark_sml_2))).anchor(0.5f, 1f))

            if (animated) googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(centralZoomCoordinate, Configuration.MCP_CENTRAL_COORDINATE_Z))
            else googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(centralZoomCoordinate, Configuration.MCP_CENTRAL_COORDINATE_Z))

            // The initial placement from onMapReady and from the vacancy response passes false, so
            // it is not logged as a click.
            if (animated) Flurry.logEvent(Flurry.EVENT_PARKING_CLICK, Flurry.VALUE_MCP_CENTRAL)
        }
    }

    /**
     * Same steps as pinCentral with the roles swapped; Discovery becomes the rendered pin and
     * Central becomes the small resource pin.
     */
    private fun pinDiscovery(animated: Boolean) {
        if (googleMap != null && context != null) {
            ivCentralMarker.setImageDrawable(getDrawableCompat(R.drawable.pin_carpark_sml_0))
            ivDiscoveryMarker.setImageDrawable(getDrawableCompat(R.drawable.pin_carpark_sml_2))
            parkingPinDummy.setMallType(ParkingPin.MALL_DISCOVERY)
            // discoveryVacancy is null if this runs before the vacancy response arrives.
            parkingPinDummy.setVacancy(discoveryVacancy)

            centralFocusedMarker?.remove()
            discoveryNotFocusedMarker?.remove()
            centralNotFocusedMarker?.remove()
            centralNotFocusedMarker = googleMap!!.addMarker(MarkerOptions().position(centralRealCoordinate).icon(fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.pin_carpark_sml_1))).anchor(0.5f, 1f))

            discoveryFocusedMarker?.remove()
            // Once this field is non-null, the vacancy response no longer re-centres the map on
            // Central.
            discoveryFocusedMarker = googleMap!!.addMarker(MarkerOptions().position(discoveryRealCoordinate).icon(fromBitmap(getBitmapFromPinDummy())).anchor(0f, 1f))

            if (animated) googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(discoveryZoomCoordinate, Configuration.MCP_DISCOVERY_COORDINATE_Z))
            else googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(discoveryZoomCoordinate, Configuration.MCP_DISCOVERY_COORDINATE_Z))

            // In the shown code this is only ever called with true, so it logs on every call.
            Flurry.logEvent(Flurry.EVENT_PARKING_CLICK, Flurry.VALUE_MCP_DISCOVERY)
        }
    }
}
