/*
 * Parses a raw XML string into ShopCategory objects through MCPXMLParser.parseList, using the
 * categories tag name.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal object DiningCategoriesParser : Function<String, List<ShopCategory>> {
    override fun apply(t: String): List<ShopCategory> {
        return MCPXMLParser.parseList(t, "categories", ShopCategory::class)
    }
}
