/*
 * Identity mapping for MCPCrazyAd lists that returns the received list itself, without copying or
 * filtering it.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.home.MCPCrazyAd
import io.reactivex.functions.Function

internal object CrazyAdsPassthrough : Function<ArrayList<MCPCrazyAd>, ArrayList<MCPCrazyAd>> {
    override fun apply(response: ArrayList<MCPCrazyAd>): ArrayList<MCPCrazyAd> = response
}
