/*
 * Transaction result that Gson maps from the keys TransactionId through RedeemTime. Each field is
 * a nullable string that defaults to an empty string, and the times stay unparsed text.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class DoTransactionDetail(
        @SerializedName("TransactionId")
        var transactionId: String? = "",
        @SerializedName("SubContentId")
        var subContentId: String? = "",
        @SerializedName("ActivatedByBeaconId")
        var activatedByBeaconId: String? = "",
        @SerializedName("ActivateTime")
        var activateTime: String? = "",
        @SerializedName("CollectTime")
        var collectTime: String? = "",
        @SerializedName("RedeemTime")
        var redeemTime: String? = ""
)
