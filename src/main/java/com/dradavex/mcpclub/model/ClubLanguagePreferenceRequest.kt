/*
 * Request body that carries only the app's language, read each time one is built.
 */
package com.dradavex.mcpclub.model

import com.dradavex.mcpclub.MCPApplication

data class ClubLanguagePreferenceRequest(
    var lang: String = MCPApplication.currentLanguage
)
