/*
 * Gson model that pairs the current_mcp value, kept as a string, with the "list" of ClubCoupon
 * entries.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubCouponsData(
        @SerializedName("current_mcp") var currentPoints: String? = "",
        @SerializedName("list") var list: List<ClubCoupon>? = emptyList()
)
