/*
 * Holds the year-round category list and terms text, read from the list and term keys.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class YearRoundCategoryResponse(
    @SerializedName("term") var tnc: String? = "",
    @SerializedName("list") var categories: MutableList<YearRoundCategory>? = mutableListOf()
)
