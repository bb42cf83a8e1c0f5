/*
 * Pulls the VR list out of a Gravitas response for an RxJava map step.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.model.GravitasResponse
import com.dradavex.mcpclub.vr.VR
import com.dradavex.mcpclub.vr.VRs

import io.reactivex.functions.Function

class VRListMapper : Function<GravitasResponse<VRs>, List<VR>> {

    override fun apply(response: GravitasResponse<VRs>): List<VR> {
        // Missing data and a missing vrList both throw, while an empty list passes through
        // unchanged.
        return if (response.data?.vrList == null) {
            throw APIManager.NullResponseException()
        } else {
            response.data!!.vrList!!
        }
    }
}
