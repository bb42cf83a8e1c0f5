/*
 * Gson-mapped reply carrying a beacon map URL, which defaults to an empty string.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
        @SerializedName("BeaconMapUrl")
        var beaconMapUrl: String? = ""

) : BaseBeaconResponse()
