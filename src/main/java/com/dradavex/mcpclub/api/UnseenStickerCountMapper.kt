/*
 * Pulls the unseen-sticker count out of a Gravitas response for an RxJava map step.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.camera.UnseenStickerCount
import com.dradavex.mcpclub.model.GravitasResponse

import io.reactivex.functions.Function

class UnseenStickerCountMapper : Function<GravitasResponse<UnseenStickerCount>, Int> {

    override fun apply(response: GravitasResponse<UnseenStickerCount>): Int {
        // Missing data throws NullResponseException instead of reporting zero, so it reaches the
        // subscriber's onError.
        return if (response.data == null) {
            throw APIManager.NullResponseException()
        } else {
            response.data!!.count
        }
    }
}
