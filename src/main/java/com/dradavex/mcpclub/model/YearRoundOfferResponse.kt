/*
 * Wraps the offers found under the JSON key list, defaulting to an empty list.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class YearRoundOfferResponse(
        @SerializedName("list")
        var offers: List<YearRoundOffer>? = arrayListOf()
)
