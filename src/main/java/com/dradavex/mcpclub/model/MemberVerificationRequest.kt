/*
 * Gson body for verifying a member by country code, mobile and PIN.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

/**
 * lang is read when each request is built.
 */
data class MemberVerificationRequest(
    @SerializedName("countrycode")
    var countryCode: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("pin")
    var pin: String,
    var lang: String = MCPApplication.currentLanguage
)
