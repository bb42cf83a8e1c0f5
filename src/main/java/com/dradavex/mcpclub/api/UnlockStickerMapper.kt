/*
 * Reduces a sticker-unlock response to the result of isStatusOK(), ignoring its data, so missing
 * data never throws here.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.camera.UnlockStickerResponse
import com.dradavex.mcpclub.model.GravitasResponse

import io.reactivex.functions.Function

class UnlockStickerMapper :
        Function<GravitasResponse<UnlockStickerResponse>, Boolean> {

    override fun apply(response: GravitasResponse<UnlockStickerResponse>): Boolean {
        return response.isStatusOK()
    }

}
