/*
 * Gson model of a promotion banner: tracking name, link and image, each nullable.
 */
package com.dradavex.mcpclub.home

import com.google.gson.annotations.SerializedName

data class LandingPromoBanner(
        @SerializedName("nameTracking") var nameTracking: String? = null,
        @SerializedName("link") var link: String? = null,
        @SerializedName("image") var image: String? = null
)
