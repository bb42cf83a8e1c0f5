/*
 * Auth response whose fields are all nullable, yet a no-argument construction fills them with
 * zero, empty, false or a new ClubKey.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class InsideClubAuthResponse(
    @SerializedName("dt") var dt: Long? = 0L,
    @SerializedName("msg") var msg: String? = "",
    @SerializedName("p") var p: Double? = 0.0,
    @SerializedName("result") var result: ClubKey? = ClubKey(),
    @SerializedName("success") var success: Boolean? = false
)
