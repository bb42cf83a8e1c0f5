/*
 * Carries the email, mobile country code and mobile number for a profile update, each defaulting
 * to null.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileFields(var email: String? = null,
                               @SerializedName("countrycode") var mobileCountryCode: String? = null,
                               var mobile: String? = null)
