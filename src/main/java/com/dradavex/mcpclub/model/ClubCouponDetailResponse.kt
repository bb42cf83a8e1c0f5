/*
 * Gson wrapper whose JSON "data" array fills list, which is empty by default.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubCouponDetailResponse(
        @SerializedName("data") var list: List<ClubCouponDetail>? = emptyList()
)
