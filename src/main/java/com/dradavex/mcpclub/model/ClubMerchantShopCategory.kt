/*
 * Pairs a shop category code with its display name, both parsed from JSON.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubMerchantShopCategory(
        @SerializedName("shop_catCode")
        var categoryCode: String? = "",
        @SerializedName("cat_detail")
        var categoryName: String? = ""
)
