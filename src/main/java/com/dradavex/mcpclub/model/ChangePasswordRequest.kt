/*
 * Password change request body: Gson sends oldPassword under "password", and lang takes
 * MCPApplication.currentLanguage when each instance is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ChangePasswordRequest(
    @SerializedName("password") var oldPassword: String,
    @SerializedName("newpassword") var newPassword: String,
    var lang: String = MCPApplication.currentLanguage
)
