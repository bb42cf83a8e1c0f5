package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

/**
 * Models an alert read from JSON, with a title, content text and an optional list of buttons.
 */
open class RegisterDeviceAlert {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("buttons")
    var buttons: List<RegisterDeviceAlertButton>? = null
}
