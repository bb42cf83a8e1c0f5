/*
 * Holds a nullable list of stickers, empty by default.
 */
package com.dradavex.mcpclub.camera

data class StickerList(
    var stickerList: List<Sticker>? = ArrayList()
)
