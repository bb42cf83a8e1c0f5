/*
 * Filter sent to fetch the shop list: both codes default to "ALL", and lang is taken from the app
 * when the object is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ClubMerchantShopListRequest(
        @SerializedName("bp_code")
        var couponCategoryCode: String? = "ALL",
        @SerializedName("shopcat")
        var shopCategoryCode: String? = "ALL",
        var lang: String = MCPApplication.currentLanguage
)
