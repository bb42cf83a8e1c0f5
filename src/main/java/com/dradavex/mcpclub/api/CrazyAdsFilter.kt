/*
 * Keeps only the ads whose isDisplay flag is true, adding them in their input order to a new
 * ArrayList of MCPCrazyAd; an empty input gives an empty list.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.home.CrazyAd
import com.dradavex.mcpclub.home.MCPCrazyAd

import io.reactivex.functions.Function

internal object CrazyAdsFilter : Function<List<CrazyAd>, ArrayList<MCPCrazyAd>> {
    override fun apply(t: List<CrazyAd>): ArrayList<MCPCrazyAd> {
        return ArrayList<MCPCrazyAd>().also { filtered ->
            t.filter { ad -> ad.isDisplay }.forEach { filtered += it }
        }
    }
}
