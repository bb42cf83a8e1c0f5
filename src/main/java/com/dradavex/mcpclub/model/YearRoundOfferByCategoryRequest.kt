/*
 * Request body pairing a category code, sent as catcode, with a language that defaults to
 * MCPApplication.currentLanguage.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class YearRoundOfferByCategoryRequest(
        @SerializedName("catcode")
        var categoryCode: String,
        var lang: String = MCPApplication.currentLanguage
)
