/*
 * Holds a mall floor's svg string, which Shop searches to find a shop's floor plan.
 */
package com.dradavex.mcpclub.shops

data class FloorPlan(var mallID: String? = "", var floor: String? = "", var svg: String? = ""
                     , var version: String? = "")
