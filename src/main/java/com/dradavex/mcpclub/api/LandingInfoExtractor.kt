/*
 * Unwraps the LandingInfo payload from a GravitasResponse, throwing
 * APIManager.NullResponseException when data is null, so the stream errors instead of emitting
 * null.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.home.LandingInfo
import com.dradavex.mcpclub.model.GravitasResponse

import io.reactivex.functions.Function

internal object LandingInfoExtractor : Function<GravitasResponse<LandingInfo>, LandingInfo> {
    override fun apply(t: GravitasResponse<LandingInfo>): LandingInfo {
        return t.data ?: throw APIManager.NullResponseException()
    }
}
