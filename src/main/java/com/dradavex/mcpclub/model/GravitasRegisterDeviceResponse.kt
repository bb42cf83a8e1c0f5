/*
 * Device registration response with an optional alert and a creation flag that stays false unless
 * the payload sets it.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

open class GravitasRegisterDeviceResponse {

    @SerializedName("alert")
    var alert: RegisterDeviceAlert? = null

    @SerializedName("isCreate")
    var isCreate: Boolean = false
}
