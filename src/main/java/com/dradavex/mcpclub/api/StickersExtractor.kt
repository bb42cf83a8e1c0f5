/*
 * Pulls the sticker list out of a GravitasResponse; if either data or its stickerList is null, it
 * throws APIManager.NullResponseException so the stream fails.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.camera.Sticker
import com.dradavex.mcpclub.camera.StickerList
import com.dradavex.mcpclub.model.GravitasResponse

import io.reactivex.functions.Function

internal object StickersExtractor : Function<GravitasResponse<StickerList>, List<Sticker>> {
    override fun apply(t: GravitasResponse<StickerList>): List<Sticker> {
        return t.data?.stickerList ?: throw APIManager.NullResponseException()
    }
}
