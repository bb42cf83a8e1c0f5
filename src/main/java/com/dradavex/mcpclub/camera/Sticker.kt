package com.dradavex.mcpclub.camera

import java.io.Serializable

/**
 * One entry of the sticker list. A locked sticker is unlocked by scanning its QR code.
 */
class Sticker : Serializable {
    /**
     * Default Sticker is unlocked with an empty image.
     */
    var stickerId: Int = 0
    var image: String? = ""
    var isLocked: Boolean = false
}
