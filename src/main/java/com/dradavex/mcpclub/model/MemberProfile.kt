/*
 * Holds a member's profile, filled by Gson from the JSON keys named in the SerializedName
 * annotations, and answers questions about status, name, gender and birthday month from those raw
 * strings. The birthday check compares the current month, formatted with no leading zero, against
 * the first two characters of birthday with any leading zero removed. Both sides must therefore
 * use the same unpadded form.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.extensions.toDateWithFormat

/**
 * membershipStart and expiryDateTime have no default values, so Kotlin callers must pass them
 * explicitly.
 */
data class MemberProfile(@SerializedName("gender") var gender: String? = "",
                         @SerializedName("firstname") var firstName: String? = "",
                         @SerializedName("countrycode") var mobileCountryCode: String? = "",
                         @SerializedName("birth_URL") var birthdayIcon: String? = "",
                         @SerializedName("noofson") var childrenCount: Int = 0,
                         @SerializedName("status") var status: String? = "",
                         @SerializedName("transport") var transportation: String? = "",
                         @SerializedName("membershipstart") var membershipStart: String?,
                         @SerializedName("Marriagestatus") var marriageStatus: String? = "",
                         @SerializedName("lastname") var lastName: String? = "",
                         @SerializedName("mobile") var mobile: String? = "",
                         @SerializedName("accept_promo") var acceptPromotion: String? = "",
                         @SerializedName("member_greeting") var memberGreeting: String? = "",
                         @SerializedName("totpoint") var points: Int = 0,
                         @SerializedName("memberno") var memberNo: String? = "",
                         @SerializedName("memberID") var memberID: String? = "",
                         @SerializedName("transport_other") var transportationOther: String? = "",
                         @SerializedName("visit") var visitFrequency: String? = "",
                         @SerializedName("occupation") var occupation: String? = "",
                         @SerializedName("salutation") var salutation: String? = "",
                         @SerializedName("livecountry") var country: String? = "",
                         @SerializedName("address") var address: String? = "",
                         @SerializedName("email") var email: String? = "",
                         @SerializedName("occupation_other") var occupationOther: String? = "",
                         @SerializedName("expiryDT") var expiryDateTime: String?,
                         @SerializedName("home") var homeTel: String? = "",
                         @SerializedName("cname") var chineseName: String? = "",
                         @SerializedName("birth") var birthday: String? = "",
                         @SerializedName("livearea") var residentArea: String? = "") {
    // Any status other than "not_verify" counts as verified, including null and empty.
    fun isVerified(): Boolean {
        return status != "not_verify"
    }

    // Only the exact value "normal" counts as active, so a profile can be verified without being
    // active.
    fun isActive(): Boolean {
        return status == "normal"
    }

    // Puts the last name first, then one space and the first name.
    fun getFullName(): String? = "$lastName $firstName"

    fun isMale(): Boolean {
        // The comparison ignores case, and a null gender makes both isMale and isFemale return
        // false.
        return gender?.toLowerCase() == "m"
    }

    fun isFemale(): Boolean {
        return gender?.toLowerCase() == "f"
    }

    // Treats the first two characters as the month. For example, "03-15" gives "03" and then "3",
    // while "12-01" stays "12". A null birthday, or one shorter than two characters, is returned
    // unchanged.
    fun getBirthdayMonth(): String? {
        var result = birthday
        result?.apply {
            if (this.length >= 2) {
                result = this.substring(0, 2)
                result?.apply {
                    if (this.startsWith("0")) {
                        result = result?.substring(1, 2)
                    }
                }
            }
        }

        return result
    }

    // Returns true only if the unpadded current month equals getBirthdayMonth(), for example "3"
    // in March.
    fun isInBirthdayMonth(): Boolean {
        // M == No leading zero
        return System.currentTimeMillis().toDateWithFormat("M") == getBirthdayMonth()
    }
}
