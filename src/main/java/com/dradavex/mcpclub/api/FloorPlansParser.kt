/*
 * Converts a raw XML string into FloorPlan objects using MCPXMLParser.parseList with the
 * floor_plans tag name.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.FloorPlan

import io.reactivex.functions.Function

internal object FloorPlansParser : Function<String, List<FloorPlan>> {
    override fun apply(t: String): List<FloorPlan> {
        return MCPXMLParser.parseList(t, "floor_plans", FloorPlan::class)
    }
}
