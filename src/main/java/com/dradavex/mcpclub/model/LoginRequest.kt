/*
 * Login body serialized by Gson, sending credentials together with details of the device.
 */
package com.dradavex.mcpclub.model

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

/**
 * Defaults are read per construction, so Build values and the current language are taken when each
 * request is created.
 */
data class LoginRequest(
    @SerializedName("login")
    var login: String,
    var password: String,
    @SerializedName("device_token")
    var pushToken: String = "",
    @SerializedName("device_model")
    var deviceModel: String = Build.MODEL,
    @SerializedName("device_os")
    var deviceOS: String = Build.VERSION.RELEASE,
    @SerializedName("UUID")
    var uuid: String,
    var lang: String = MCPApplication.currentLanguage
)
