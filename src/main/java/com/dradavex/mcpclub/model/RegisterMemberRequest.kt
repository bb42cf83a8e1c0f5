/*
 * Collects member registration fields for serialization to JSON. Required fields default to empty
 * strings, and the optional fields are nullable. Each optional field's setter stores empty or null
 * input as null, so a blank form entry never becomes an empty string. The language is taken from
 * MCPApplication when the object is built.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.MCPApplication

class RegisterMemberRequest {
    @SerializedName("firstname") var firstName: String = ""
    @SerializedName("lastname") var lastName: String = ""
    var gender: String? = ""
    /**
     * Starts as "852" unless the caller overrides it.
     */
    @SerializedName("countrycode") var mobileCountryCode: String = "852"
    var mobile: String = ""
    var email: String = ""
    @SerializedName("birth") var birthday: String = ""
    @SerializedName("livecountry") var country: String? = ""
    /**
     * A string flag that starts as "N" rather than a Boolean.
     */
    @SerializedName("accept_promo") var acceptPromotion: String = "N"
    var password: String = ""
    /**
     * Read once at construction, so a later language change does not alter an existing request.
     */
    var lang: String = MCPApplication.currentLanguage

    // Additional fields
    var address: String? = null
        set(value) {
            // Setting "" or null leaves address null, while "Flat 2" is kept as is. The initial
            // null is written straight to the backing field without going through this setter.
            field = if (value.isNullOrEmpty()) null else value
        }

    /**
     * Kept as a String rather than a number, and cleared to null on empty input like the other
     * optional fields.
     */
    @SerializedName("noofson") var childrenCount: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("cname") var chineseName: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("home") var homeTel: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("marriagestatus") var marriageStatus: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    var occupation: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("occupation_other") var occupationOther: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("livearea") var residentArea: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("livearea_other") var residentAreaOther: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    /**
     * Serialized under the JSON key salutation, not title.
     */
    @SerializedName("salutation") var title: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("transport") var transportation: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("transport_other") var transportationOther: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }

    @SerializedName("visit") var visitFrequency: String? = null
        set(value) {
            field = if (value.isNullOrEmpty()) null else value
        }
}
