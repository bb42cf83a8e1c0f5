/*
 * Wraps a single string that Gson reads from the "key" field.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubKey(
    @SerializedName("key")
    var key: String? = ""
)
