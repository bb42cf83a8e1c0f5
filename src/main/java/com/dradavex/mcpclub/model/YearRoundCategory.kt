/*
 * Holds one year-round category's name and code, read from cat_name and catcode.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class YearRoundCategory(
    @SerializedName("cat_name") var categoryName: String? = "",
    @SerializedName("catcode") var categoryCode: String? = ""
)
