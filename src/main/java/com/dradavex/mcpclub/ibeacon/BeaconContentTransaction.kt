/*
 * Holds one content item's display window, total and per-user quotas, and activation and
 * redemption counters as Gson reads them from JSON keys, plus a list of detail records.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

class BeaconContentTransaction {
    @SerializedName("ContentId")
    var contentId: String? = ""

    @SerializedName("DisplayDateFrom")
    var displayDateFrom: String? = ""

    @SerializedName("DisplayDateThru")
    var displayDateThru: String? = ""


    /**
     * Gson fills stock from the TotalQuota key, so the Kotlin name differs from the JSON name.
     */
    @SerializedName("TotalQuota")
    var stock : Int? = 0

    @SerializedName("UserQuota")
    var userQuota : Int? = 0

    @SerializedName("UserQuotaDaily")
    var userQuotaDaily : Int? = 0


    @SerializedName("TotalActivated")
    var totalActivated : Int? = 0

    @SerializedName("UserActivated")
    var userActivated : Int? = 0

    @SerializedName("UserActivatedDaily")
    var userActivatedDaily : Int? = 0


    @SerializedName("TotalRedeemed")
    var totalRedeemed : Int? = 0

    @SerializedName("UserRedeemed")
    var userRedeemed : Int? = 0

    @SerializedName("UserRedeemedDaily")
    var userRedeemedDaily : Int? = 0

    /**
     * Defaults stay only when a key is absent; an explicit JSON null sets the field to null.
     */
    @SerializedName("Details")
    var subContentTransactions: List<SubContentTransaction>? = listOf()
}
