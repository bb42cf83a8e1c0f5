/*
 * Holds one beacon record that Gson fills from JSON keys such as "UUId" and "Major". Every field
 * except id is nullable and defaults to empty. matches compares the UUID case-insensitively, but
 * major and minor as exact strings; toString prints only the identifying fields.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class BeaconDevice (

    @SerializedName("Id")
    var id: String,

    @SerializedName("SortSeq")
    var sortSequence: String? = "",

    @SerializedName("DeviceKey")
    var deviceKey: String? = "",

    @SerializedName("UUId")
    var uuid: String? = "",

    @SerializedName("Major")
    var major: String? = "",

    @SerializedName("Minor")
    var minor: String? = "",

    @SerializedName("DistanceMultiplier")
    var distanceMultiplier: String? = "",

    @SerializedName("AssetNo")
    var assetNo: String? = "",

    @SerializedName("Description")
    var description: String? = ""

) {
    fun matches(uuid: String, major: String, minor: String): Boolean {
        return try {
            // A null stored uuid never equals, so the result is false. Example: "AB" against "ab"
            // with equal major and minor gives true, but minor "01" against "1" gives false.
            this.uuid?.toLowerCase() == uuid.toLowerCase()
                    && this.major == major
                    && this.minor == minor
        } catch (e: Exception) {
            false
        }
    }

    override fun toString(): String {
        return "BeaconID: $id, UUID: $uuid, Major: $major, Minor: $minor"
    }
}
