/*
 * Saves each floor plan list in APIManager.latestFloorPlans and returns the same list unchanged to
 * the next stage.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.FloorPlan

import io.reactivex.functions.Function

internal object FloorPlansCacher : Function<List<FloorPlan>, List<FloorPlan>> {
    override fun apply(t: List<FloorPlan>): List<FloorPlan> {
        APIManager.latestFloorPlans = t
        return t
    }
}
