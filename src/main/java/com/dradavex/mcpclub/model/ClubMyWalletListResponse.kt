/*
 * Gson maps the JSON data array onto a list of gifts.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubMyWalletListResponse(
    @SerializedName("data")
    var data: List<ClubMyGift>? = emptyList()
)
