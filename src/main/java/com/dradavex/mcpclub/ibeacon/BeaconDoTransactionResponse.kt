/*
 * Gson-mapped response that adds to BaseBeaconResponse a Success flag, false when absent, and an
 * optional list of detail entries.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

class BeaconDoTransactionResponse() : BaseBeaconResponse() {

    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("Details")
    var details: List<DoTransactionDetail>? = null

}
