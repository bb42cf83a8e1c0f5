/*
 * Holds a deserialized data payload of three string fields plus a list of PointsRecord entries,
 * each read from its own JSON key.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class PointsRecordData(
    @SerializedName("validperiod") var validPeriod: String? = "",
    @SerializedName("totalmcp") var totalPoints: String? = "",
    @SerializedName("greeting") var greeting: String? = "",
    @SerializedName("list") var pointsRecordList: List<PointsRecord>? = ArrayList()
)
