/*
 * Parses raw XML into ShopCategory objects with MCPXMLParser.parseList and the categories tag
 * name, the same call the dining parser makes.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal object ShopCategoriesParser : Function<String, List<ShopCategory>> {
    override fun apply(t: String): List<ShopCategory> {
        return MCPXMLParser.parseList(t, "categories", ShopCategory::class)
    }
}
