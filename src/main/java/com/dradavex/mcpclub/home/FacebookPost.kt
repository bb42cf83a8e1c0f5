/*
 * Gson model mapping the JSON keys full_picture, link and message to image, url and content.
 */
package com.dradavex.mcpclub.home

import com.google.gson.annotations.SerializedName

data class FacebookPost(
    @SerializedName("full_picture")
    var image: String? = "",
    @SerializedName("link")
    var url: String? = "",
    @SerializedName("message")
    var content: String? = ""
)
