/*
 * Models one mall event or promotion and classifies it by the category codes held in categoryCode,
 * using that classification to choose the path of the event's public web page link.
 */
package com.dradavex.mcpclub.events

import com.dradavex.mcpclub.MCPApplication

data class Event(
    var id: String,
    var title: String? = "",
    var categoryCode: String? = "",
    var categoryName: String? = "",
    var thumbnail: String? = "",
    var image: String? = "",
    var largeImage: String? = "",
    var startDate: String? = "",
    var endDate: String? = "",
    var details: String? = "",
    var startDisplayDateForWebsite: String? = "",
    var endDisplayDateForWebsite: String? = "",
    var landingImage: String? = "",
    var isDisplayInLanding: Boolean = false
) {
    /**
     * The path segment is central whenever isCategory(CATCODE_CENTRAL) holds, so BOTH also maps
     * there; any other code, or a null categoryCode, falls through to discovery.
     */
    val webSiteLink: String
        get() = "https://www.shoppingmall.example/" + MCPApplication.currentLanguage + "/" +
            (if (isCategory(CATCODE_CENTRAL)) "central" else "discovery") + "/" + "events-promotions/promotions/" + this.id

    // Events tagged BOTH count as DISCOVERY and as CENTRAL
    fun isCategory(catCode: String): Boolean {
        if (categoryCode == null) return false
        // Matching is by substring, so a value such as "CENTRAL,MCPCLUB" matches both CENTRAL and
        // MCPCLUB; an unknown catCode always returns false.
        return when (catCode) {
            CATCODE_DISCOVERY -> categoryCode!!.contains(CATCODE_DISCOVERY) || categoryCode!!.contains(CATCODE_BOTH)
            CATCODE_CENTRAL -> categoryCode!!.contains(CATCODE_CENTRAL) || categoryCode!!.contains(CATCODE_BOTH)
            CATCODE_BOTH -> categoryCode!!.contains(CATCODE_BOTH)
            CATCODE_MCPCLUB -> categoryCode!!.contains(CATCODE_MCPCLUB)
            else -> false
        }
    }

    companion object {
        val CATCODE_DISCOVERY = "DISCOVERY"
        val CATCODE_CENTRAL = "CENTRAL"
        val CATCODE_BOTH = "BOTH"
        val CATCODE_MCPCLUB = "MCPCLUB"
    }
}
