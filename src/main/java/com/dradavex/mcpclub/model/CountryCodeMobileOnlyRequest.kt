/*
 * Request body with a country code and mobile number, serialized under lowercase keys, plus a
 * language that defaults to the current one.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

data class CountryCodeMobileOnlyRequest(
    @SerializedName("countrycode") var countryCode: String,
    @SerializedName("mobile") var mobile: String,
    var lang: String = MCPApplication.currentLanguage
)
