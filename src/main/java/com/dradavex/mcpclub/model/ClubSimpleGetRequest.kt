/*
 * Request body holding only a language, which defaults to the application's current language when
 * the object is created.
 */
package com.dradavex.mcpclub.model

import com.dradavex.mcpclub.MCPApplication

data class ClubSimpleGetRequest (
    var lang: String = MCPApplication.currentLanguage
)
