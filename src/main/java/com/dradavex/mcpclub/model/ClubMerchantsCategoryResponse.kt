/*
 * Carries both category lists from one response: shop categories under "shopcat" and coupon
 * categories under "data".
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubMerchantsCategoryResponse(
        @SerializedName("shopcat")
        var shopCategories: List<ClubMerchantShopCategory>? = emptyList(),
        @SerializedName("data")
        var couponCategories: List<ClubMerchantCouponCategory>? = emptyList()
)
