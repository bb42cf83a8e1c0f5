/*
 * Request body for one reservation and category, with lang taken from the app's language when the
 * object is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ClubGiftDetailRequest(
    @SerializedName("reservation_id")
    var reservationID: String? = null,
    @SerializedName("category")
    var category: String? = null,
    var lang: String = MCPApplication.currentLanguage
)
