/*
 * Parses the XML "shops" list into Shop objects and marks every one as TYPE_DINING before
 * returning the list.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.Shop
import io.reactivex.functions.Function

internal object RestaurantListParser : Function<String, List<Shop>> {
    override fun apply(response: String): List<Shop> {
        val parsed = MCPXMLParser.parseList(response, "shops", Shop::class)
        parsed.forEach { it.type = Shop.TYPE_DINING }
        return parsed
    }
}
