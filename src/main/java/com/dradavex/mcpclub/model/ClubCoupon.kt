/*
 * Models one redeemable club coupon that Gson maps from the server's short keys onto readable
 * property names. It also turns the raw redeem timestamp into a dd/MM/yyyy date for display.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.extensions.toDateWithFormat

data class ClubCoupon(
    @SerializedName("currentquota") var stock: Int? = 0,
    @SerializedName("thumbURL") var thumbnail: String? = "",
    @SerializedName("allowcancel") var cancelable: Boolean? = false,
    @SerializedName("period") var period: String? = "",
    @SerializedName("redeemDT") var redeemDateTime: String? = "",
    @SerializedName("redempt") var requiredPoints: String? = "",
    @SerializedName("isredeemed") var isRedeemed: Boolean? = false,
    @SerializedName("description") var description: String? = "",
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("name") var name: String? = "",
    @SerializedName("bp_id") var bpId: Int? = 0
) {
    /**
     * Recomputed on each read; stays empty when redeemDateTime is null, is not numeric, or formats
     * to null.
     */
    val formattedRedeemDateTime: String
        get() {
            var returnValue = ""
            try {
                // toLong() throws NumberFormatException on non-numeric text, including an empty
                // string, and the catch below absorbs it.
                val formattedString = redeemDateTime?.toLong()?.toDateWithFormat("dd/MM/yyyy")
                if (formattedString != null) {
                    returnValue = formattedString
                }
            } catch (e: Exception) {
                // A timestamp that can't be parsed leaves the result empty
            }

            return returnValue
        }
}
