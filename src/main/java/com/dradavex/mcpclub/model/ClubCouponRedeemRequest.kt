/*
 * Request to redeem a coupon, sent as id, bp_id and redeemcode. lang defaults to the app's current
 * language at construction.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ClubCouponRedeemRequest(
        var id: String,
        @SerializedName("bp_id") var bpId: String,
        @SerializedName("redeemcode") var redeemCode: String,
        var lang: String = MCPApplication.currentLanguage
)
