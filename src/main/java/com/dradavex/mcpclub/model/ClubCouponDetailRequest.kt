/*
 * Request for one coupon's details. lang takes the app's current language each time an instance is
 * constructed.
 */
package com.dradavex.mcpclub.model

import com.dradavex.mcpclub.MCPApplication

data class ClubCouponDetailRequest(
        var id: String,
        var lang: String = MCPApplication.currentLanguage
)
