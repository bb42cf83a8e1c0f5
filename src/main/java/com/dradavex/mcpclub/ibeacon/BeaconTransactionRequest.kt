/*
 * Request body that Gson serializes with the keys Id, BeaconId and RedeemCode. Only id is
 * required.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class BeaconTransactionRequest(
        @SerializedName("Id")
        var id: String,
        @SerializedName("BeaconId")
        var beaconId: String? = null,
        @SerializedName("RedeemCode")
        var redeemCode: String? = null
)
