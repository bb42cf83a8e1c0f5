/*
 * Wraps the coupon payload that Gson reads from the "data" key.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubCouponsResponse(
    @SerializedName("data")
    var data: ClubCouponsData? = ClubCouponsData()
)
