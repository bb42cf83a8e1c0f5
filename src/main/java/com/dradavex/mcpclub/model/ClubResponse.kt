/*
 * Serves as a generic response envelope, where msg, dt and err map to message, serverTime and err,
 * and result is typed.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

open class ClubResponse<T> {
    var success: Boolean = false

    @SerializedName("msg")
    var message: String? = ""

    @SerializedName("dt")
    var serverTime: Long = 0

    @SerializedName("err")
    var err: Int? = null

    var result: T? = null
}
