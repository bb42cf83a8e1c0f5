/*
 * Turns a raw XML string into a list of CrazyAd objects through MCPXMLParser.parseList, using the
 * LandingSlider tag name.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.home.CrazyAd

import io.reactivex.functions.Function

internal object CrazyAdsParser : Function<String, List<CrazyAd>> {
    override fun apply(t: String): List<CrazyAd> {
        return MCPXMLParser.parseList(t, "LandingSlider", CrazyAd::class)
    }
}
