/*
 * Request body that picks a text category, serialized under "cat", and carries a language that
 * defaults to the application's current one.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class ClubTNCRequest (
    @SerializedName("cat") var category: String,
    var lang: String = MCPApplication.currentLanguage
) {
    /**
     * These are the category strings callers can pass as category.
     */
    companion object {
        const val MERCHANT_COUPON = "ccoupon"
        const val TNC = "term"
        const val PICS = "privary"
        const val DISCLAIMER = "disclaimer"
    }
}
