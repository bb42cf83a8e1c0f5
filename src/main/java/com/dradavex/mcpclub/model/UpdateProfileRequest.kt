/*
 * Sends the profile fields under updatefields together with lang, which defaults to
 * MCPApplication.currentLanguage as read when the request is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class UpdateProfileRequest(@SerializedName("updatefields") var updateFields: UpdateProfileFields,
                                var lang: String = MCPApplication.currentLanguage)
