/*
 * Shows the details of one coupon that newInstance passes in as a Parcelable under the key
 * "coupon". onCreate reads it back from the arguments, and duringCreateView then fills the banner,
 * shop name, location, HTML title, validity period and terms. It colours the background, triangle
 * and shop name by category in the same MALL_DISCOVERY split the list rows use. bindViews has to
 * assign the lateinit view fields before duringCreateView reads them. If no coupon was supplied,
 * the views keep whatever the layout defines.
 */
package com.dradavex.mcpclub.coupon

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.widget.CouponDetailTriangle

class CouponDetailFragment : BaseTabFragment() {

    lateinit var ivBanner: ImageView
    lateinit var ivTriangle: CouponDetailTriangle
    lateinit var tvShopName: TextView
    lateinit var tvShopLocation: TextView
    lateinit var tvTitle: TextView
    lateinit var tvPeriod: TextView
    lateinit var tvTNCContent: TextView

    override val layoutRes: Int = R.layout.fragment_coupon_detail

    override fun toolBarTitleRes(): Int = R.string.toolbar_coupon
    override fun hasToolbarShadow(): Boolean = true

    private var coupon: ECoupon? = null

    override fun bindViews(rootView: View) {
        ivBanner = rootView.findViewById(R.id.iv_coupon_detail_image)
        ivTriangle = rootView.findViewById(R.id.cdt_triangle)
        tvShopName = rootView.findViewById(R.id.tv_coupon_detail_shop_name)
        tvShopLocation = rootView.findViewById(R.id.tv_coupon_detail_shop_location)
        tvTitle = rootView.findViewById(R.id.tv_coupon_detail_title)
        tvPeriod = rootView.findViewById(R.id.tv_coupon_detail_period)
        tvTNCContent = rootView.findViewById(R.id.tv_coupon_detail_tnc_content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are null or lack the key, coupon stays null and duringCreateView leaves
        // every view untouched.
        coupon = arguments?.getParcelable("coupon")
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        coupon?.let {
            Glide.with(ivBanner)
                    .load(it.logoPath?.toMCPImageUrl())
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ph_1_33_large)
                    )
                    .into(ivBanner)

            tvShopName.text = it.name
            // context!! throws NullPointerException if the fragment is not attached when this
            // runs.
            tvShopLocation.text = it.getShopLocationWithMall(context!!)
            tvTitle.text = Html.fromHtml(it.description)
            // validDate is substituted into the coupon_detail_period format string.
            tvPeriod.text = getString(R.string.coupon_detail_period, it.validDate)
            tvTNCContent.text = it.terms

            if (it.categoryCode == ECoupon.MALL_DISCOVERY) {
                rootView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.accent2Light))
                // The triangle receives the colour resource id itself, unlike the neighbouring
                // calls, which resolve it through ContextCompat.getColor first.
                ivTriangle.setColor(R.color.accent2Light)
                tvShopName.setTextColor(ContextCompat.getColor(context!!, R.color.accent2))
            } else {
                rootView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.accentLight))
                ivTriangle.setColor(R.color.accentLight)
                tvShopName.setTextColor(ContextCompat.getColor(context!!, R.color.accent))
            }
        }

    }

    companion object {
        fun newInstance(eCoupon: ECoupon) : CouponDetailFragment {
            val args = Bundle().apply {
                // This key must match the one onCreate reads, or the detail screen gets no coupon.
                putParcelable("coupon", eCoupon)
            }
            return CouponDetailFragment().apply {
                arguments = args
            }
        }
    }
}
