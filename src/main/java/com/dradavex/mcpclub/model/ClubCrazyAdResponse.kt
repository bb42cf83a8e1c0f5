/*
 * Holds the ad list Gson reads from "data"; if the key is absent, the list stays empty.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubCrazyAdResponse(
    @SerializedName("data")
    var list: List<ClubCrazyAd>? = emptyList()
)
