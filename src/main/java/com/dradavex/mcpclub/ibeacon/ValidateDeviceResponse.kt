/*
 * Gson-mapped device validation reply holding the device's maker, model, platform and OS version,
 * a beacon detection distance and a validity window, all as strings.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

/**
 * The property validTill reads the JSON key ValidThru, and detectionDistance reads
 * BeaconDetectionDistance; every value defaults to an empty string.
 */
data class ValidateDeviceResponse(
        @SerializedName("Manufacturer")
        var manufacturer: String? = "",

        @SerializedName("Model")
        var model: String? = "",

        @SerializedName("Platform")
        var platform: String? = "",

        @SerializedName("OsVersion")
        var osVersion: String? = "",

        @SerializedName("BeaconDetectionDistance")
        var detectionDistance: String? = "",

        @SerializedName("ValidFrom")
        var validFrom: String? = "",

        @SerializedName("ValidThru")
        var validTill: String? = ""

) : BaseBeaconResponse()
