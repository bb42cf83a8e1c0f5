/*
 * Points entry mapped from short JSON keys: opening and closing balances with labels, a date-time
 * and transactions.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to an empty string or list when not given.
 */
data class PointsRecord(
    @SerializedName("openBL_text")
    var lastRemainingLabel: String? = "",
    @SerializedName("closeBL_text")
    var remainingLabel: String? = "",
    @SerializedName("closeBL")
    var remainingText: String? = "",
    @SerializedName("DT")
    var dateTime: String? = "",
    @SerializedName("openBL")
    var lastRemainingText: String? = "",
    @SerializedName("tran")
    var transactions: List<PointsRecordTransaction> = ArrayList()
)
