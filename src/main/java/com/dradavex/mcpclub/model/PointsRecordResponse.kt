/*
 * Wraps the PointsRecordData payload found under the JSON key "data".
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class PointsRecordResponse(
    @SerializedName("data") var data: PointsRecordData? = PointsRecordData()
)
