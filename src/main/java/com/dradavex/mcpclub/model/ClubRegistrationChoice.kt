/*
 * Holds one selectable registration option, and countryId is read from the IDCountry key.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

class ClubRegistrationChoice {
    var id: String? = ""

    var description: String? = ""

    @SerializedName("IDCountry")
    var countryId: String? = null
}
