/*
 * Gson fills count from the JSON field numOfUnseen, default zero.
 */
package com.dradavex.mcpclub.camera

import com.google.gson.annotations.SerializedName

data class UnseenStickerCount(
    @SerializedName("numOfUnseen")
    var count: Int = 0
)
