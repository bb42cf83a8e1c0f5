/*
 * Shows events from the API in a horizontal gallery, with a drop-down that filters them by
 * category and a bottom sheet that holds the chosen event's title and HTML details. bindViews must
 * run first, since duringCreateView uses the views it finds. duringCreateView sets up the web
 * view, filter and indicator, then requests the calendar. setupEvents builds the adapter and
 * gallery on the first response and only swaps lists after that. A gallery selection sets
 * selectedEvent and refills the sheet, and the share button reads selectedEvent.
 */
package com.dradavex.mcpclub.events

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.asksira.dropdownview.DropDownView
import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.dialog.PhotoViewDialog
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getScreenHeight
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.GalleryIndicatorDecoration
import com.dradavex.mcpclub.libraries.GalleryLayoutManager
import com.dradavex.mcpclub.libraries.GalleryTransformer
import com.dradavex.mcpclub.widget.RecyclerViewSuite
import kotlin.math.roundToInt

class EventsFragment : BaseTabFragment() {

    companion object {
        /**
         * The ID is stored under "eventID". setupRecyclerView reads it back to choose the
         * gallery's starting item.
         */
        fun newInstance(eventID: String): EventsFragment {
            val arguments = Bundle()
            arguments.putString("eventID", eventID)
            return EventsFragment().apply {
                setArguments(arguments)
            }
        }
    }

    private lateinit var dropDownFilter: DropDownView
    private lateinit var recyclerViewSuite: RecyclerViewSuite
    /**
     * Null until the first calendar response. If it is already set when the view is created,
     * duringCreateView attaches it to the new gallery right away.
     */
    private var adapter: EventAdapter? = null
    private lateinit var bottomSheet: RelativeLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var bottomSheetArrow: ImageView
    private lateinit var tvEventTitle: TextView
    private lateinit var wvEventDetail: WebViewSuite
    /**
     * Null until the gallery reports a selection, so sharing does nothing before then.
     */
    private var selectedEvent: Event? = null
    private lateinit var fakeArrowClickOverlay: View
    private lateinit var bottomSheetClickOverlay: View
    override val layoutRes: Int
        get() = R.layout.fragment_events

    /**
     * Built fresh on each read. The order of the options must match the position-to-category
     * mapping in the drop-down listener.
     */
    private val filterOptions: List<String>
        get() {
            val filterOptions: MutableList<String> = ArrayList()
            filterOptions.add(getString(R.string.event_filter_all))
            filterOptions.add(getString(R.string.event_filter_central))
            filterOptions.add(getString(R.string.event_filter_discovery))
            return filterOptions
        }

    override fun bindViews(rootView: View) {
        dropDownFilter = rootView.findViewById(R.id.dropDown_promotions_filter)
        recyclerViewSuite = rootView.findViewById(R.id.rv_promotions_gallery)
        bottomSheet = rootView.findViewById(R.id.sv_promotions_bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When the sheet is collapsed, the overlay over the whole sheet takes taps. In
                // every other state, including dragging and settling, the overlay over the arrow
                // takes them. Both overlays call toggleBottomSheet.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetClickOverlay.visibility = View.VISIBLE
                    fakeArrowClickOverlay.visibility = View.INVISIBLE
                } else {
                    bottomSheetClickOverlay.visibility = View.INVISIBLE
                    fakeArrowClickOverlay.visibility = View.VISIBLE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The arrow turns with the slide, from 0 degrees when collapsed (offset 0) to 180
                // when expanded (offset 1). A negative offset while hiding turns it the other way.
                bottomSheetArrow.rotation = slideOffset * 180
            }
        })
        bottomSheetArrow = rootView.findViewById(R.id.iv_promotions_bottom_sheet_arrow)
        tvEventTitle = rootView.findViewById(R.id.tv_promotions_title)
        wvEventDetail = rootView.findViewById(R.id.wv_promotions_detail)
        bottomSheetClickOverlay = rootView.findViewById(R.id.event_bottom_sheet_click_overlay)
        bottomSheetClickOverlay.setOnClickListener { toggleBottomSheet() }
        fakeArrowClickOverlay = rootView.findViewById(R.id.event_fake_arrow_overlay)
        fakeArrowClickOverlay.setOnClickListener { toggleBottomSheet() }
    }

    override fun onRightButtonClick() {
        // Shares the title and website link separated by a blank line. For example, "Gala" with
        // link L becomes "Gala\n\nL".
        if (selectedEvent != null) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, selectedEvent!!.title + "\n\n" + selectedEvent!!.webSiteLink)
            startActivity(sendIntent)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back only collapses an expanded sheet and reports the press as handled. In any other
        // sheet state, the press goes to the base class.
        return if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_EVENTS)
        setupWebView()
        dropDownFilter.setDropDownListItem(filterOptions)
        dropDownFilter.setSelectingPosition(0)
        dropDownFilter.setOnSelectionListener { _, position ->
            val searchKeyword: String
            // Positions 0 to 2 follow the order of filterOptions. Any other position filters with
            // an empty keyword.
            when (position) {
                0 -> searchKeyword = Event.CATCODE_BOTH
                1 -> searchKeyword = Event.CATCODE_CENTRAL
                2 -> searchKeyword = Event.CATCODE_DISCOVERY
                else -> searchKeyword = ""
            }
            adapter?.filter(searchKeyword)
            // The shown list has just changed, so the gallery goes back to the first page.
            recyclerViewSuite.recyclerView.smoothScrollToPosition(0) // Scroll back to the first page
        }
        recyclerViewSuite.recyclerView.addItemDecoration(GalleryIndicatorDecoration(
            24.dp(),
            3.dp(),
            4.dp(),
            ContextCompat.getColor(context!!, R.color.white),
            ContextCompat.getColor(context!!, R.color.accent))
        )
        // When this is the first view creation, the adapter is null here and setupEvents builds
        // the gallery once the response arrives.
        if (adapter != null) setupRecyclerView(adapter!!)

        // A fresh request is made on each view creation. When an adapter already exists, the
        // response only replaces its lists.
        APIManager.getEventCalendar(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this) { list: List<Event> ->
            setupEvents(list)
        })
    }

    private fun setupRecyclerView(adapter: EventAdapter) {
        // With an event ID, the gallery opens at the position findItemPositionByID returns for it.
        // The empty-string fallback is never reached because the ID was just checked for null.
        if (arguments?.getString("eventID") != null) {
            recyclerViewSuite.setupHorizontalGallery(adapter, GalleryTransformer(), adapter.findItemPositionByID(arguments?.getString("eventID") ?: ""))
        } else {
            recyclerViewSuite.setupHorizontalGallery(adapter, GalleryTransformer())
        }
        (recyclerViewSuite.recyclerView.layoutManager as GalleryLayoutManager).setOnItemSelectedListener { _, _, position ->
            selectedEvent = adapter.itemList[position]
            selectedEvent?.let { updateBottomSheet(it) }
        }
    }

    private fun setupEvents(list: List<Event>) {
        if (adapter == null) {
            adapter = EventAdapter(context!!, list).apply {
                onItemClickListener = View.OnClickListener { view ->
                    if (view.tag == null || view.tag !is String) return@OnClickListener
                    PhotoViewDialog.newInstance(view.tag as String).show(childFragmentManager, "Large Event Poster")
                }
            }
            setupRecyclerView(adapter!!)
        } else {
            // Setting these replaces the list that filters start from and the shown list. It does
            // not reapply the filter chosen in the drop-down.
            adapter!!.fullList = list
            adapter!!.itemList = list
        }
    }

    private fun updateBottomSheet(event: Event) {
        tvEventTitle.text = event.title
        // The title is set even when the fragment is detached. Sizing and loading stop here
        // because both need a context.
        if (context == null) return
        val layoutParams = wvEventDetail.layoutParams
        // The height is the screen height times the factor. For example, on a 2000 px screen, 300
        // characters of details give 0.5, so 1000 px.
        layoutParams.height = (context!!.getScreenHeight() * getWebViewHeightFactor(event.details)).roundToInt()
        wvEventDetail.requestLayout()
        wvEventDetail.startLoadData(event.details, "text/html", "UTF-8")
    }

    private fun toggleBottomSheet() {
        // Sheets that are dragging, settling or in any other state are left unchanged.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupWebView() {
        wvEventDetail.interfereWebViewSetup(object : WebViewSuite.WebViewSetupInterference {
            override fun interfereWebViewSetup(webView: WebView) {
                // The transparent background lets the sheet's own background show behind the
                // details.
                webView.setBackgroundColor(getColorCompat(android.R.color.transparent))
                val webSettings = webView.settings
                webSettings.defaultFontSize = 36
                // Overview mode and a wide viewport together make the page zoom out to fit its
                // content width.
                webSettings.loadWithOverviewMode = true
                webSettings.useWideViewPort = true
            }
        })

        wvEventDetail.customizeClient(object : WebViewSuite.WebViewSuiteCallback {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

            override fun onPageFinished(view: WebView?, url: String?) {}

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Links starting with "http" cover both http and https. They are handled here, and
                // true stops the WebView from navigating. Other schemes return false and the
                // WebView loads them itself.
                if (url != null && url.startsWith("http")) {
                    // The extension check ignores case, so "PNG" also opens in the photo dialog.
                    if (url.endsWith("jpg", true) || url.endsWith("png", true)) {
                        PhotoViewDialog.newInstance(url).show(childFragmentManager, "Event Detail Link Image")
                    } else {
                        val intent = Intent(context!!, InAppBrowserActivity::class.java)
                        intent.putExtra(Constants.INTENT_URL, url)
                        startActivity(intent)
                    }
                    return true
                }
                return false
            }
        })
    }

    private fun getWebViewHeightFactor(content: String?): Float {
        // The factor grows linearly with character count, 600 characters per screen height: 1200
        // characters give 2.0 and null details give 0.
        return (content?.length?.toFloat() ?: 0f) / 600
    }

    override fun hasToolbarShadow(): Boolean {
        return true
    }

    override fun leftButtonRes(): Int {
        return R.drawable.btn_back
    }

    override fun rightButtonRes(): Int {
        return R.drawable.btn_share
    }

    override fun toolBarTitleRes(): Int {
        return R.string.toolbar_promotions
    }
}
