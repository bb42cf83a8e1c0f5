/*
 * Shows the details of one shop passed in as the "shop" Parcelable argument, and lets the user
 * share them. duringCreateView fills the texts and images, hides rows with no data and themes the
 * page by the shop's mallId. It then loads the coupon and floor-plan lists from APIManager when
 * they are not already held there. For the floor plan, an SVG is downloaded, drawn with the
 * shop-area SVG into a bitmap on a background thread, and shown in a zoomable PhotoView. The
 * coupon and floor-plan sections each keep an EXPANDED or COLLAPSED state that their toggle
 * methods flip and that duringCreateView resets.
 */
package com.dradavex.mcpclub.shops

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import com.dradavex.mcpclub.Configuration
import com.github.chrisbanes.photoview.PhotoView
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getDrawableCompat
import com.dradavex.mcpclub.extensions.linkifyHKTelephoneNumbers
import com.dradavex.mcpclub.extensions.linkifyWebsite
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.extensions.removeLinksUnderline
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.libraries.DisposableObserver
import com.dradavex.mcpclub.widget.DarkenLoadingOverlay
import com.dradavex.mcpclub.widget.FitWidthFrameLayout
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.TransitionManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShopDetailFragment : BaseTabFragment() {

    /**
     * Null until duringCreateView reads it from the arguments. Later methods use it with !!, so
     * they rely on that having happened.
     */
    private var shop: Shop? = null

    private lateinit var rootView: ScrollView
    private lateinit var cvCouponContainer: ViewGroup
    private lateinit var flFloorPlanContainer: FitWidthFrameLayout
    private lateinit var floorPlanSectionContainer: ViewGroup
    private lateinit var ivBanner: ImageView
    private lateinit var ivMallLabel: ImageView
    private lateinit var ivLogoBorder: View
    private lateinit var ivLogo: ImageView
    private lateinit var ivCouponIcon: ImageView
    private lateinit var ivCouponExpansion: ImageView
    private lateinit var ivFloorPlan: PhotoView
    private lateinit var ivFloorPlanExpansion: ImageView
    private lateinit var tvShopName: TextView
    private lateinit var tvShopLocationLabel: TextView
    private lateinit var tvShopLocation: TextView
    private lateinit var tvShopTelLabel: TextView
    private lateinit var tvShopTel: TextView
    private lateinit var tvOpeningHour: TextView
    private lateinit var tvWebsiteLabel: TextView
    private lateinit var tvWebsite: TextView
    private lateinit var tvCouponLabel: TextView
    private lateinit var couponIconBg: View
    private lateinit var tvCouponContent: TextView
    private lateinit var tvCouponTerms: TextView
    private lateinit var tvFloorPlanFloor: TextView
    private lateinit var pbCoupon: DarkenLoadingOverlay
    private lateinit var pbFloorPlan: DarkenLoadingOverlay

    /**
     * State values shared by couponExpansionState and floorPlanExpansionState; only these two
     * values are ever assigned.
     */
    private val EXPANDED = 1
    private var COLLAPSED = 0
    private var couponExpansionState = COLLAPSED
    private var floorPlanExpansionState = COLLAPSED

    override val layoutRes = R.layout.fragment_shop_detail

    companion object {
        /**
         * Stores the shop under the key "shop", which toolbarTitleString and duringCreateView read
         * back.
         */
        fun newInstance(shop: Shop): ShopDetailFragment {
            val fragment = ShopDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("shop", shop)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent. For a shop with a name and address but empty
     * telephone and website, the body is the name, one location line, a blank line and the share
     * URL.
     */
    override fun onRightButtonClick() {
        shop?.let {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // A null name starts the message with an empty string, so the text begins with the
            // location line.
            val messageBody = StringBuilder(it.name ?: "")
            messageBody.append("\n${getString(R.string.shop_detail_location_label)}: ${it.getFullAddress(context!!)}")
            if (!it.telephone.isNullOrEmpty()) {
                messageBody.append("\n${getString(R.string.shop_detail_tel_label)}: ${it.telephone}")
            }
            if (!it.websiteUrl.isNullOrEmpty()) {
                messageBody.append("\n${getString(R.string.shop_detail_website_label)}: ${it.websiteUrl}")
            }
            messageBody.append("\n\n${it.getShareUrl()}")
            intent.putExtra(Intent.EXTRA_TEXT, messageBody.toString())
            startActivity(intent)
        }
    }

    override fun hasToolbarShadow(): Boolean {
        return true
    }

    override fun rightButtonRes(): Int {
        return R.drawable.btn_share
    }

    override fun toolBarTitleRes(): Int {
        return R.string.shop_detail_default_category_name
    }

    /**
     * Reads the shop from the arguments each time, so the title does not depend on
     * duringCreateView having set the shop field.
     */
    override fun toolbarTitleString(): String? {
        return (arguments?.getParcelable<Parcelable>("shop") as Shop).getCategoryName()
    }

    /**
     * Both the coupon card and its arrow share couponClickListener, while only the arrow toggles
     * the floor plan.
     */
    override fun bindViews(rootView: View) {
        this.rootView = rootView.findViewById(R.id.sv_shop_detail_root)
        cvCouponContainer = rootView.findViewById(R.id.cv_shop_detail_coupon_container)
        cvCouponContainer.setOnClickListener(couponClickListener)
        flFloorPlanContainer = rootView.findViewById(R.id.fl_floor_plan_container)
        floorPlanSectionContainer = rootView.findViewById(R.id.cl_floor_plan_section_container)
        ivBanner = rootView.findViewById(R.id.iv_shop_detail_image)
        ivMallLabel = rootView.findViewById(R.id.iv_shop_detail_mall_label)
        ivLogoBorder = rootView.findViewById(R.id.v_shop_detail_thumbnail_border)
        ivLogo = rootView.findViewById(R.id.iv_shop_detail_thumbnail)
        ivCouponIcon = rootView.findViewById(R.id.iv_shop_detail_coupon_icon)
        ivCouponExpansion = rootView.findViewById(R.id.iv_shop_detail_coupon_expansion)
        ivCouponExpansion.setOnClickListener(couponClickListener)
        ivFloorPlan = rootView.findViewById(R.id.iv_shop_detail_floor_plan)
        ivFloorPlan.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        ivFloorPlanExpansion = rootView.findViewById(R.id.iv_floor_plan_expansion)
        ivFloorPlanExpansion.setOnClickListener{toggleFloorPlanExpansion()}
        tvShopName = rootView.findViewById(R.id.tv_shop_detail_name)
        tvShopLocationLabel = rootView.findViewById(R.id.tv_shop_detail_location_label)
        tvShopLocation = rootView.findViewById(R.id.tv_shop_detail_location)
        tvShopTelLabel = rootView.findViewById(R.id.tv_shop_detail_tel_label)
        tvShopTel = rootView.findViewById(R.id.tv_shop_detail_tel)
        tvOpeningHour = rootView.findViewById(R.id.tv_shop_detail_opening_hours)
        tvWebsiteLabel = rootView.findViewById(R.id.tv_shop_detail_website_label)
        tvWebsite = rootView.findViewById(R.id.tv_shop_detail_website)
        tvCouponLabel = rootView.findViewById(R.id.tv_shop_detail_coupon_label)
        couponIconBg = rootView.findViewById(R.id.v_shop_detail_coupon_icon_bg)
        tvCouponContent = rootView.findViewById(R.id.tv_shop_detail_coupon_content)
        tvCouponTerms = rootView.findViewById(R.id.tv_shop_detail_coupon_terms)
        tvFloorPlanFloor = rootView.findViewById(R.id.tv_floor_plan_floor)
        pbCoupon = rootView.findViewById(R.id.pb_coupon_loading)
        pbFloorPlan = rootView.findViewById(R.id.pb_floor_plan_loading)
    }


    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // Fragment fields outlive its view, so both states are reset whenever the view is rebuilt,
        // to match the collapsed layout.
        floorPlanExpansionState = COLLAPSED
        couponExpansionState = COLLAPSED

        shop = arguments?.getParcelable("shop")
        shop?.let { shop ->

            if (shop.imagePath.isNullOrEmpty()) {
                // With no image path, a local placeholder is chosen by category: the shop image
                // for shopping shops, the dining image otherwise.
                val placeHolderRes = if (shop.isInShoppingCategory()) R.drawable.img_no_shopimage else R.drawable.img_no_diningimage
                Glide.with(ivBanner)
                    .load(getDrawableCompat(placeHolderRes))
                    .into(ivBanner)
            }
            else {
                Glide.with(ivBanner)
                    .load(shop.imagePath?.toMCPImageUrl())
                    .apply(RequestOptions().placeholder(R.drawable.ph_2_141_large))
                    .into(ivBanner)
            }

            // With no logo, the border is hidden along with the logo, so no empty frame is left.
            if (shop.logoPath.isNullOrEmpty()) {
                ivLogoBorder.visibility = View.GONE
                ivLogo.visibility = View.GONE
            }
            else {
                Glide.with(ivLogo)
                    .load(shop.logoPath?.toMCPImageUrl())
                    .apply(RequestOptions().placeholder(R.drawable.ph_1_0_small_border))
                    .into(ivLogo)
            }

            tvShopName.text = shop.name

            // The page shows getAddress, while the share text uses getFullAddress. Label and value
            // are hidden together when the address is blank.
            val shopLocation = shop.getAddress(context!!)
            tvShopLocation.text = shopLocation
            if (shopLocation.isNullOrBlank()) {
                tvShopLocationLabel.visibility = View.GONE
                tvShopLocation.visibility = View.GONE
            }

            tvShopTel.text = shop.telephone
            if (shop.telephone.isNullOrBlank()) {
                tvShopTelLabel.visibility = View.GONE
                tvShopTel.visibility = View.GONE
            }

            // Opening hours have no hide rule, so the row stays visible even when openingTime is
            // empty.
            tvOpeningHour.text = shop.openingTime

            tvWebsite.text = shop.websiteUrl
            if (shop.websiteUrl.isNullOrBlank()) {
                tvWebsiteLabel.visibility = View.GONE
                tvWebsite.visibility = View.GONE
            }

            tvCouponContent.text = shop.description
            tvFloorPlanFloor.text = shop.getFloor()

        }

        tvShopTel.linkifyHKTelephoneNumbers()
        tvWebsite.linkifyWebsite()
        tvShopTel.removeLinksUnderline()
        tvWebsite.removeLinksUnderline()

        // Themes every colored view by mall. The aspect ratios and show icons set here must match
        // those restored in collapseFloorPlan, and the hide icons in expandFloorPlan use the same
        // mall split.
        if (shop!!.mallId == Shop.MALL_ID_CENTRAL) {
            rootView.setBackgroundColor(getColorCompat(R.color.accentLight))
            ivMallLabel.setImageDrawable(getDrawableCompat(R.drawable.flag_central))
            tvShopName.setTextColor(getColorCompat(R.color.accent))
            tvShopTel.setLinkTextColor(getColorCompat(R.color.accent))
            tvWebsite.setLinkTextColor(getColorCompat(R.color.accent))
            ivCouponIcon.setImageDrawable(getDrawableCompat(R.drawable.icn_coupon_1))
            tvCouponLabel.setTextColor(getColorCompat(R.color.accent3))
            couponIconBg.setBackgroundColor(getColorCompat(R.color.accent3Light))
            ivCouponExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_show_1))
            tvFloorPlanFloor.setBackgroundColor(getColorCompat(R.color.accent3Light))
            // Collapsed aspect ratio for this mall; expandFloorPlan replaces it with 1.0 and
            // collapseFloorPlan restores it.
            flFloorPlanContainer.aspectRatio = 2.3549783f
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_show_1))
        }
        else {
            rootView.setBackgroundColor(getColorCompat(R.color.accent2Light))
            ivMallLabel.setImageDrawable(getDrawableCompat(R.drawable.flag_discovery))
            tvShopName.setTextColor(getColorCompat(R.color.accent2))
            tvShopTel.setLinkTextColor(getColorCompat(R.color.accent2))
            tvWebsite.setLinkTextColor(getColorCompat(R.color.accent2))
            ivCouponIcon.setImageDrawable(getDrawableCompat(R.drawable.icn_coupon_2))
            tvCouponLabel.setTextColor(getColorCompat(R.color.accent2))
            couponIconBg.setBackgroundColor(getColorCompat(R.color.accent2Light))
            ivCouponExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_show_2))
            tvFloorPlanFloor.setBackgroundColor(getColorCompat(R.color.accent2Light))
            flFloorPlanContainer.aspectRatio = 1.7777778f
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_show_2))
        }

        // When APIManager.latestCoupons is null, the loading overlay is shown and setup waits for
        // the request's onNext. Otherwise setup runs at once.
        if (APIManager.latestCoupons == null) {
            pbCoupon.visibility = View.VISIBLE
            APIManager.getCoupons(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this,
                onNext = {
                    pbCoupon.visibility = View.GONE

                    setupCouponContent()
                }))
        }
        else {
            setupCouponContent()
        }

        // Same pattern as the coupons. setupFloorPlan needs latestFloorPlans to be non-null, so it
        // runs only in onNext or when the list is already present.
        if (APIManager.latestFloorPlans == null) {
            pbFloorPlan.visibility = View.VISIBLE
            APIManager.getFloorPlans().subscribe(APIResponseObserver(this,
                onNext = {
                    pbFloorPlan.visibility = View.GONE

                    setupFloorPlan()
                }))

        }
        else {
            setupFloorPlan()
        }

    }

    // The coupon section is always hidden
    private fun setupCouponContent() {
        cvCouponContainer.visibility = View.GONE
    }

    /**
     * Looks up this shop's floor-plan SVG link in the loaded list. Requires
     * APIManager.latestFloorPlans to be non-null.
     */
    private fun setupFloorPlan() {
        val svgLink = shop!!.findFloorPlanSVGLink(APIManager.latestFloorPlans!!)

        // Without a link for this shop, the whole floor-plan section is hidden.
        if (svgLink == null) {
            floorPlanSectionContainer.visibility = View.GONE
        }
        else {
            // Downloads the SVG text, then picks the bitmap size from Configuration by mall, using
            // the CENTRAL sizes only for MALL_ID_CENTRAL.
            APIManager.getFloorPlanSVG(svgLink).subscribe(APIResponseObserver(this,
                onNext = {
                    val floorPlanWidth: Int
                    val floorPlanHeight: Int
                    if (shop!!.mallId == Shop.MALL_ID_CENTRAL) {
                        floorPlanWidth = Configuration.FLOOR_PLAN_CENTRAL_WIDTH
                        floorPlanHeight = Configuration.FLOOR_PLAN_CENTRAL_HEIGHT

                    }
                    else {
                        floorPlanWidth = Configuration.FLOOR_PLAN_DISCOVERY_WIDTH
                        floorPlanHeight = Configuration.FLOOR_PLAN_DISCOVERY_HEIGHT
                    }
                    drawFloorPlanOntoImageView(floorPlanWidth, floorPlanHeight, it, shop!!.shopAreaSVG!!)
                }))
        }
    }

    /**
     * Parses SVG markup with AndroidSVG and forces its document size to the destination size, so
     * rendering fills the whole canvas.
     */
    private fun svgFromPath(destWidth: Int, destHeight: Int, svgXML: String): SVG? {
        return try {
            val svg = SVG.getFromString(svgXML)
            svg.documentHeight = destHeight.toFloat()
            svg.documentWidth = destWidth.toFloat()
            svg
        }
        catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Draws the floor plan, then the shop area on top, into one bitmap off the main thread, and
     * shows the result on the main thread.
     */
    private fun drawFloorPlanOntoImageView(floorPlanWidth: Int, floorPlanHeight: Int, floorPlanSVG: String, shopSVG: String) {
        Observable.fromCallable {
            // RGB_565 uses 2 bytes per pixel and has no alpha. For example, a 1000×500 plan takes
            // about 1,000,000 bytes.
            val bitmap = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)

            // Shop area is drawn on top of the floor plan
            svgFromPath(floorPlanWidth, floorPlanHeight, floorPlanSVG)?.renderToCanvas(canvas)
            svgFromPath(floorPlanWidth, floorPlanHeight, shopSVG)?.renderToCanvas(canvas)

            bitmap
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: DisposableObserver<Bitmap>(this) {
            override fun onNext(bitmap: Bitmap) {
                // A null context means the fragment is no longer attached, so the result is
                // dropped without touching views.
                if (context == null) return
                floorPlanSectionContainer.visibility = View.VISIBLE
                ivFloorPlan.setImageBitmap(bitmap)
            }

            // A drawing failure is logged and the section hidden. The log call comes before the
            // context check, so it happens even when detached.
            override fun onError(exception: Throwable) {
                exception.logDebug()
                if (context == null) return
                floorPlanSectionContainer.visibility = View.GONE
            }
        })
    }

    /**
     * Held in a field so the same instance can be removed from and put back on the coupon card by
     * expandCoupon and collapseCoupon.
     */
    private val couponClickListener = View.OnClickListener {
        toggleCouponExpansion()
    }

    /**
     * Chooses the action from couponExpansionState. The expand and collapse methods also return
     * early when already in that state.
     */
    private fun toggleCouponExpansion() {
        if (couponExpansionState == COLLAPSED) {
            expandCoupon()
        }
        else {
            collapseCoupon()
        }
    }

    /**
     * The arrow is set to 0° and animated by −180° over 300 ms, ending at −180°. The ChangeBounds
     * transition animates the size change caused by the new maxLines.
     */
    private fun expandCoupon() {
        if (couponExpansionState == EXPANDED) return
        ivCouponExpansion.rotation = 0.0f
        ivCouponExpansion.animate().rotationBy(-180f).setDuration(300L).start()
        TransitionManager.beginDelayedTransition(rootView, ChangeBounds())
        // Large enough that, in practice, the full terms are shown without a line limit.
        tvCouponTerms.maxLines = 99999
        // While expanded, only the arrow can collapse the coupon, since the card's listener is
        // removed until collapseCoupon restores it.
        cvCouponContainer.setOnClickListener(null)
        couponExpansionState = EXPANDED
    }

    /**
     * The arrow is set to 180° and animated by +180°, ending at 360°, which looks the same as the
     * collapsed 0°.
     */
    private fun collapseCoupon() {
        if (couponExpansionState == COLLAPSED) return
        ivCouponExpansion.rotation = 180.0f
        ivCouponExpansion.animate().rotationBy(180f).setDuration(300L).start()
        TransitionManager.beginDelayedTransition(rootView, ChangeBounds())
        tvCouponTerms.maxLines = 1
        cvCouponContainer.setOnClickListener(couponClickListener)
        couponExpansionState = COLLAPSED
    }

    /**
     * Flips between the square expanded plan and the mall's collapsed aspect ratio.
     */
    private fun toggleFloorPlanExpansion() {
        if (floorPlanExpansionState == COLLAPSED) {
            expandFloorPlan()
        }
        else {
            collapseFloorPlan()
        }
    }

    /**
     * An aspect ratio of 1.0 makes the container square; the button switches to the mall's hide
     * icon.
     */
    private fun expandFloorPlan() {
        if (floorPlanExpansionState == EXPANDED) return
        flFloorPlanContainer.aspectRatio = 1.0f
        if (shop!!.mallId == Shop.MALL_ID_CENTRAL) {
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_hide_1))
        }
        else {
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_hide_2))
        }
        // Posted so the scroll to the bottom and the zoom run later on the main thread, after the
        // view has a chance to lay out at the new ratio. The zoom is animated to PhotoView's
        // maximum scale.
        rootView.post(Runnable {
            rootView.fullScroll(View.FOCUS_DOWN)
            ivFloorPlan.setScale(ivFloorPlan.maximumScale, true)
        })
        floorPlanExpansionState = EXPANDED
    }

    /**
     * Restores the mall's ratio and show icon exactly as duringCreateView set them. Any zoom
     * applied by expandFloorPlan is not reset here.
     */
    private fun collapseFloorPlan() {
        if (floorPlanExpansionState == COLLAPSED) return
        if (shop!!.mallId == Shop.MALL_ID_CENTRAL) {
            flFloorPlanContainer.aspectRatio = 2.3549783f
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_show_1))
        }
        else {
            flFloorPlanContainer.aspectRatio = 1.7777778f
            ivFloorPlanExpansion.setImageDrawable(getDrawableCompat(R.drawable.btn_map_show_2))
        }
        floorPlanExpansionState = COLLAPSED
    }
}
