/*
 * Gson model for the landing payload: optional facebook, vrBanner and promotionBanner sections,
 * null when absent.
 */
package com.dradavex.mcpclub.home

import com.google.gson.annotations.SerializedName

data class LandingInfo(
        @SerializedName("facebook") var facebook: FacebookPost? = null,
        @SerializedName("vrBanner") var vrBanner: VRBanner? = null,
        @SerializedName("promotionBanner") var promotionBanner: LandingPromoBanner? = null
)
