/*
 * Models one alert button, whose JSON keys label and action fill name and url.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

open class RegisterDeviceAlertButton {
    @SerializedName("label")
    var name: String? = null

    @SerializedName("action")
    var url: String? = null
}
