/*
 * Holds the VIP rewards payload read from JSON: shared display texts, the all-out-of-stock flag,
 * current points and the reward list, with three properties read from renamed keys.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class VIPRewardsData(
    var period: String? = "",
    var location: String? = "",
    var remark: String? = "",
    var time: String? = "",
    var header: String? = "",
    @SerializedName("terms") var tnc: String? = "",
    @SerializedName("allnostock") var isAllNoStock: Boolean = false,
    @SerializedName("current_mcp") var currentPoints: String? = "",
    var list: List<VIPReward> = mutableListOf()
)
