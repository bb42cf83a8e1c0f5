/*
 * Builds the home tab: a promotion-slide carousel that advances by itself, VR and promotion
 * banners filled from a landing-info request, and a snapping horizontal bottom strip holding
 * Facebook-post and parking-record child fragments. duringCreateView reads the views that
 * bindViews assigns, so bindViews must run first; it then sets up the carousel, sizes the strip,
 * adds the child fragments and starts both requests. A Handler reposts one runnable every 4
 * seconds; onResume and onReselect restart it, and onPause and onDeselect remove it. The
 * carousel's selection listener, the slide setup and that runnable all share
 * currentAutoScrollPosition, so manual swipes and auto scroll continue from the same slide.
 */
package com.dradavex.mcpclub.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getScreenWidth
import com.dradavex.mcpclub.extensions.setGone
import com.dradavex.mcpclub.extensions.setVisible
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.GalleryLayoutManager
import com.dradavex.mcpclub.libraries.GalleryTransformer
import com.dradavex.mcpclub.vr.VRFragment
import com.dradavex.mcpclub.widget.FitWidthCardView
import com.dradavex.mcpclub.widget.KnowScrollEndHorizontalScrollView

import java.util.Objects

class HomeFragment : BaseTabFragment() {

    override val layoutRes = R.layout.fragment_home

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // A new manager is built on each view creation, because onDestroyView drops the previous
        // one.
        galleryLayoutManager = GalleryLayoutManager(RecyclerView.HORIZONTAL)
        galleryLayoutManager?.setItemTransformer(GalleryTransformer())
        galleryLayoutManager?.setOnItemSelectedListener(object : GalleryLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(recyclerView: RecyclerView?, item: View?, position: Int) {
                // Keeps the shared position in step with manual swipes, so the next auto tick
                // moves on from the slide the user landed on.
                currentAutoScrollPosition = position
            }
        })
        // Each bottom card takes 95% of the screen width
        flParkingContainer.layoutParams.width = Math.round(context!!.getScreenWidth().toDouble() * 0.95).toInt()
        // For example, a 1080 px wide screen gives each container Math.round(1026.0) = 1026 px.
        flFacebookContainer.layoutParams.width = Math.round(context!!.getScreenWidth().toDouble() * 0.95).toInt()
        // Setup close snap
        makeBottomSectionSnap(hsvBottomSection)
        // fbFragment is a field, so the landing-info callback can pass the post into the same
        // instance placed here.
        childFragmentManager.beginTransaction().replace(R.id.fl_home_facebook_container, fbFragment).commit()  // replace fb post
        // The parking fragment is not kept in a field; refreshParkingRecord finds it again by its
        // container id.
        childFragmentManager.beginTransaction().replace(R.id.fl_home_parking_container, HomeParkingFragment()).commit() // replace parking record
        // requesting data
        getLandingInfo()
        getPromotionSlides()
        // set onclick listener
        ivVRBanner.setOnClickListener {
            // Switches to tab index 4, trims that tab's stack with popAllFragmentsOnTab, then
            // pushes a VRFragment without popping the back stack, and logs the click.
            selectTab(4)
            popAllFragmentsOnTab(4, 1)
            pushFragment(VRFragment(), popBackStack = false, shouldAdd = true)
            Flurry.logEvent(Flurry.EVENT_HOME_VR, Flurry.VALUE_CLICK)
        }
        ivLandingPromoBanner.setOnClickListener {
            // landingPromoBanner stays null until landing info arrives, and a banner without a
            // link does nothing on tap. The tracking name is logged only when present.
            if (null != landingPromoBanner && null != landingPromoBanner!!.link) {
                if (null != landingPromoBanner && null != landingPromoBanner!!.nameTracking)
                    Flurry.logEvent(Flurry.EVENT_HOME_LANDING_PROMO_BANNER, landingPromoBanner!!.nameTracking!!)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(landingPromoBanner!!.link)))
            }
        }
    }

    override fun leftButtonRes(): Int {
        return R.drawable.main_btn_scan
    }

    override fun rightButtonRes(): Int {
        return R.drawable.main_btn_search
    }

    override fun toolBarTitleRes(): Int {
        // No title resource; the toolbar center shows the logo from toolbarCenterView instead.
        return 0
    }

    override fun onRightButtonClick() {
        Flurry.logEvent(Flurry.EVENT_HOME_SEARCH, Flurry.VALUE_CLICK)
        pushFragment(SearchEverythingFragment(), popBackStack = true, shouldAdd = true)
    }

    override fun onLeftButtonClick() {
        Flurry.logEvent(Flurry.EVENT_HOME_SCAN, Flurry.VALUE_CLICK)
        startActivity(Intent(context, QRCodeScannerActivity::class.java))
    }

    /**
     * Each section is filled only when the response contains it. Both images are center-cropped,
     * then rounded by 4 dp, in that order.
     */
    private fun getLandingInfo() {
        APIManager.getLandingInfo(context!!)
                .subscribe(APIResponseObserver(this, false) { landingInfo ->
                    // VR Banner
                    if (Objects.nonNull(landingInfo.vrBanner)) {
                        cvVRBanner.setVisible()
                        Glide.with(ivVRBanner).load(landingInfo.vrBanner!!.image)
                                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(4.dp())))
                                .into(ivVRBanner)
                    }
                    // Facebook
                    if (Objects.nonNull(landingInfo.facebook)) {
                        landingInfo.facebook?.let { fbFragment.setFBPost(it) }
                    }
                    // Promotion Banner
                    landingPromoBanner = landingInfo.promotionBanner
                    if (Objects.nonNull(landingInfo.promotionBanner)) {
                        cvLandingPromoBanner.setVisible()
                        Glide.with(ivLandingPromoBanner).load(landingInfo.promotionBanner!!.image)
                                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(4.dp())))
                                .into(ivLandingPromoBanner)
                    }
                })
    }

    /**
     * Runs at view creation and on every reselect, so setupPromotionSlidesRecyclerView must cope
     * with an adapter that already exists.
     */
    private fun getPromotionSlides() {
        APIManager.getEventCalendar(MCPApplication.currentLanguage, true)
                .subscribe(APIResponseObserver(this) { promotionSlides ->
                    setupPromotionSlidesRecyclerView(promotionSlides)
                })
    }

    /**
     * An empty list hides the carousel's parent and shows the spacer; a non-empty list does the
     * reverse.
     */
    private fun setupPromotionSlidesRecyclerView(itemList: List<Event>) {
        (rvPromotionSlides.parent as? ViewGroup)?.setGone(itemList.isEmpty())
        spaceWhenNoSlides.setGone(itemList.isNotEmpty())
        // The first load creates the adapter and a click listener that opens the Event stored in
        // the tapped view's tag; later loads only replace its list.
        if (promotionSlidesAdapter == null) {
            promotionSlidesAdapter = PromotionSlidesAdapter(context!!, itemList)
            promotionSlidesAdapter!!.onItemClickListener = View.OnClickListener { view ->
                if (Objects.nonNull(view.tag) && view.tag is Event) {
                    pushFragment(EventsFragment.newInstance((view.tag as Event).id), popBackStack = true, shouldAdd = true)
                    Flurry.logEvent(Flurry.EVENT_HOME_EVENT, (view.tag as Event).title)
                }
            }
        } else promotionSlidesAdapter!!.setItemList(itemList)
        // An infinite adapter starts near the middle so it can scroll both ways
        currentAutoScrollPosition = if (promotionSlidesAdapter != null && promotionSlidesAdapter!!.isInfinite)
            // For example, 6 items give 1073741823 - 3 = 1073741820; a non-infinite adapter starts
            // at 0.
            Int.MAX_VALUE / 2 - itemList.size / 2 else 0
        // Reattaching moves the carousel back to the start position on every reload; while the
        // manager is null, ?. skips it.
        galleryLayoutManager?.attach(rvPromotionSlides, currentAutoScrollPosition)
        rvPromotionSlides.adapter = promotionSlidesAdapter
    }

    /**
     * The as? cast gives null when the container holds no HomeParkingFragment, and then nothing is
     * refreshed.
     */
    private fun refreshParkingRecord() {
        (childFragmentManager.findFragmentById(R.id.fl_home_parking_container) as? HomeParkingFragment)?.getParkingRecord()
    }

    override fun bindViews(rootView: View) {
        cvVRBanner = rootView.findViewById(R.id.cv_home_vr_banner)
        ivVRBanner = rootView.findViewById(R.id.iv_home_vr_banner)
        rvPromotionSlides = rootView.findViewById(R.id.landing_promotion_slides)
        spaceWhenNoSlides = rootView.findViewById(R.id.space_when_no_promotion_slides)
        hsvBottomSection = rootView.findViewById(R.id.hsv_home_bottom_section)
        flFacebookContainer = rootView.findViewById(R.id.fl_home_facebook_container)
        flParkingContainer = rootView.findViewById(R.id.fl_home_parking_container)
        ivLandingPromoBanner = rootView.findViewById(R.id.iv_home_landing_promo_banner)
        cvLandingPromoBanner = rootView.findViewById(R.id.cv_home_landing_promo_banner)
    }

    /**
     * Inflated only on the first call and cached, so later calls return the same ImageView.
     */
    override fun toolbarCenterView(context: Context, container: ViewGroup): View? {
        if (null == toolbarCenterImage) {
            toolbarCenterImage = LayoutInflater.from(context).inflate(R.layout.layout_home_toolbar_logo, container, false) as ImageView
        }
        return toolbarCenterImage
    }

    /**
     * Reselecting the tab reloads the slides and the parking record and restarts the auto-scroll
     * timer.
     */
    override fun onReselect() {
        super.onReselect()
        getPromotionSlides()
        refreshParkingRecord()
        // Removing before posting keeps a single chain of the runnable queued, not one more per
        // reselect.
        promotionSlidesAutoScrollHandler.removeCallbacks(promotionSlidesAutoScrollRunnable)
        promotionSlidesAutoScrollHandler.postDelayed(promotionSlidesAutoScrollRunnable, promotionSlidesAutoScrollInterval)
    }

    override fun onDeselect() {
        super.onDeselect()
        promotionSlidesAutoScrollHandler.removeCallbacks(promotionSlidesAutoScrollRunnable)
    }

    /**
     * Threshold example: a 1026 px Facebook container and a 1080 px scroll view give 1026 - 540 =
     * 486. An end at x = 500 scrolls fully right, x = 300 scrolls back to 0, and x = 0 is left
     * alone.
     */
    private fun makeBottomSectionSnap(horizontalScrollView: KnowScrollEndHorizontalScrollView) {
        horizontalScrollView.setScrollEndListener { x ->
            // when scrolling ends away from the start, snap to the nearer end
            if (x > 0) {
                if (x > flFacebookContainer.width - horizontalScrollView.width / 2)
                    horizontalScrollView.fullScroll(View.FOCUS_RIGHT)
                else horizontalScrollView.smoothScrollTo(0, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        promotionSlidesAutoScrollHandler.removeCallbacks(promotionSlidesAutoScrollRunnable)
        promotionSlidesAutoScrollHandler.postDelayed(promotionSlidesAutoScrollRunnable, promotionSlidesAutoScrollInterval)
    }

    /**
     * The callback is removed before super.onPause, so no tick runs while the fragment is paused.
     */
    override fun onPause() {
        promotionSlidesAutoScrollHandler.removeCallbacks(promotionSlidesAutoScrollRunnable)
        super.onPause()
    }

    override fun onDestroyView() {
        // Drops the manager along with the destroyed views; duringCreateView builds a fresh one.
        galleryLayoutManager = null
        super.onDestroyView()
    }

    // Auto Scrolling
    private val promotionSlidesAutoScrollInterval = 4000L
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment, so the
     * runnable runs there.
     */
    private val promotionSlidesAutoScrollHandler = Handler()
    private val promotionSlidesAutoScrollRunnable :Runnable = object : Runnable {
        override fun run() {
            // A tick is skipped when there is no adapter, the list is empty, or the carousel is
            // being dragged or settling. The runnable always reposts itself, so the timer keeps
            // running until a callback is removed.
            if (null != promotionSlidesAdapter && promotionSlidesAdapter!!.itemCount > 0)
                if (rvPromotionSlides.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Wraps to 0 after the last item: with 5 items, position 4 goes to 0, and any
                    // other position goes up by 1.
                    val position = if (currentAutoScrollPosition + 1 == promotionSlidesAdapter!!.itemCount)
                        0 else currentAutoScrollPosition + 1
                    rvPromotionSlides.smoothScrollToPosition(position)
                    currentAutoScrollPosition = position
                }
            promotionSlidesAutoScrollHandler.postDelayed(this, promotionSlidesAutoScrollInterval)
        }
    }
    /**
     * Written by the selection listener, the slide setup and the runnable.
     */
    private var currentAutoScrollPosition = 0

    // View elements
    private lateinit var cvVRBanner: FitWidthCardView
    private lateinit var ivVRBanner: ImageView
    private lateinit var ivLandingPromoBanner: ImageView
    private lateinit var cvLandingPromoBanner: FitWidthCardView
    private lateinit var rvPromotionSlides: RecyclerView
    private lateinit var spaceWhenNoSlides: View
    private lateinit var hsvBottomSection: KnowScrollEndHorizontalScrollView
    private lateinit var flFacebookContainer: FrameLayout
    private lateinit var flParkingContainer: FrameLayout
    /**
     * Kept across reloads so only its list changes on later slide responses.
     */
    private var promotionSlidesAdapter: PromotionSlidesAdapter? = null
    private var galleryLayoutManager: GalleryLayoutManager? = null
    /**
     * Holds the last landing response's banner for the banner click listener.
     */
    private var landingPromoBanner: LandingPromoBanner? = null
    private val fbFragment = HomeFacebookFragment()
    /**
     * Cache for the logo view returned by toolbarCenterView.
     */
    private var toolbarCenterImage: ImageView? = null
}
