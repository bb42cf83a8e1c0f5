/*
 * Gson-mapped record of one sub-content transaction, holding its ids, the beacon that activated
 * it, and its activate, collect, redeem and push times.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

class SubContentTransaction {
    @SerializedName("TransactionId")
    var id: String? = ""

    @SerializedName("SubContentId")
    var subContentId: String? = ""

    @SerializedName("ActivatedByBeaconId")
    var activatedByBeaconId: String? = ""

    /**
     * Times stay as raw strings with no parsing here, and a field absent from the JSON keeps its
     * empty default.
     */
    @SerializedName("ActivateTime")
    var activateTime: String? = ""

    @SerializedName("CollectTime")
    var collectTime: String? = ""

    @SerializedName("RedeemTime")
    var redeemTime: String? = ""

    @SerializedName("PushTime")
    var pushTime: String? = ""
}
