/*
 * Holds one VR entry read by Gson. The JSON key vrId fills id and nameTracking fills trackingName,
 * and the other fields default to empty strings.
 */
package com.dradavex.mcpclub.vr

import com.google.gson.annotations.SerializedName

data class VR(
        var description: String? = "",
        var endDate: String? = "",
        var image: String? = "",
        var link: String? = "",
        var name: String? = "",
        var startDate: String? = "",
        @SerializedName("vrId")var id: String,
        @SerializedName("nameTracking")var trackingName: String? = ""
)
