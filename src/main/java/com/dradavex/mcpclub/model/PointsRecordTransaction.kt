/*
 * Describes one transaction entry read from JSON keys such as cat_id, value and trandate, keeping
 * the date as a Long. category and detail have no SerializedName, so they map to JSON keys of the
 * same names. The class also carries three integer type constants.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

class PointsRecordTransaction(
    @SerializedName("orderby") var orderBy: Int? = 0,
    @SerializedName("textvalue") var valueText: String? = "",
    @SerializedName("cat_name") var categoryName: String? = "",
    @SerializedName("cat_id") var categoryID: Int,
    @SerializedName("value") var value: Int,
    @SerializedName("trandate") var time: Long,
    var category: String? = "",
    var detail: String? = ""
) {
    companion object {
        const val TYPE_ADD = 1
        const val TYPE_DEDUCT = 2
        const val TYPE_ADJUST = 3
    }
}
