/*
 * Gson maps the JSON data key onto one gift detail.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubMyWalletGiftDetailResponse(
    @SerializedName("data")
    var data: ClubMyGiftDetail? = null
)
