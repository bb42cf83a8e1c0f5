/*
 * Request body for a bonus plan, sent as "bp_id", plus the language that is current when the
 * object is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ClubGiftReserveRequest(
    @SerializedName("bp_id")
    var bonusPlanID: String? = null,
    var lang: String = MCPApplication.currentLanguage
)
