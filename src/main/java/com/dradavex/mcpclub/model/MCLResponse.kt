/*
 * Base response carrying the server's error code and message.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

open class MCLResponse {

    @SerializedName("error")
    var errorCode: String? = ""

    @SerializedName("msg")
    var errorMessage: String? = ""

    fun hasError(): Boolean {
        // Anything but "0", null included, counts as an error.
        return (errorCode != "0")
    }

}
