/*
 * Carries a new password and the current language for a password reset request.
 */
package com.dradavex.mcpclub.model

import com.dradavex.mcpclub.MCPApplication

data class ResetPasswordRequest(
    var password: String,
    var lang: String = MCPApplication.currentLanguage
)
