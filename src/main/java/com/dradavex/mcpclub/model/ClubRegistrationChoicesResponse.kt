/*
 * Holds choices grouped by category in data, and resident areas are read from the livearea key.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

class ClubRegistrationChoicesResponse {
    var data: List<ClubRegistrationChoices>? = ArrayList()

    @SerializedName("livearea")
    var residentAreas: List<ClubRegistrationChoice>? = ArrayList()
}
