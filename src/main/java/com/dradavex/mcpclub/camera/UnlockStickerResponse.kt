/*
 * Gson fills unlockStickerId from the JSON field isUnlock, default zero.
 */
package com.dradavex.mcpclub.camera

import com.google.gson.annotations.SerializedName

data class UnlockStickerResponse(
    @SerializedName("isUnlock")
    var unlockStickerId: Int = 0
)
