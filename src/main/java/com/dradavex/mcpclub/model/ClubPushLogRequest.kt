/*
 * Gson writes these fields as cat, msgid, device_token and registration_id, and by default it
 * leaves null ones out.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubPushLogRequest(
    @SerializedName("cat")
    var category: String? = null,
    @SerializedName("msgid")
    var messageId: String? = null,
    @SerializedName("device_token")
    var deviceToken: String? = null,
    @SerializedName("registration_id")
    var registrationId: String? = null
)
