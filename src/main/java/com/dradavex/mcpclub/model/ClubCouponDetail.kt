/*
 * Holds one club coupon that Gson reads from JSON, with the SerializedName keys mapping server
 * field names onto these properties, and lets it pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order and with
 * the same read or write call, because a Parcel carries no field names.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClubCouponDetail(
        var id: Int? = 0,
        @SerializedName("currentquota") var stock: Int? = 0,
        @SerializedName("thumburl") var thumbnail: String? = "",
        @SerializedName("validperiod") var period: String? = "",
        @SerializedName("redempt") var requiredPoints: String? = "",
        @SerializedName("isredeemed") var isRedeemed: Boolean? = false,
        @SerializedName("description") var description: String? = "",
        @SerializedName("terms") var tnc: String? = "",
        @SerializedName("name") var name: String? = "",
        @SerializedName("bp_id") var bpId: Int? = 0
) : Parcelable {
    /**
     * Reads fields back in the order they were written. The writeValue/readValue pairs keep null
     * Int and Boolean values as null, and as? gives null instead of throwing when the type does
     * not match.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(stock)
        parcel.writeString(thumbnail)
        parcel.writeString(period)
        parcel.writeString(requiredPoints)
        parcel.writeValue(isRedeemed)
        parcel.writeString(description)
        parcel.writeString(tnc)
        parcel.writeString(name)
        parcel.writeValue(bpId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object named CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ClubCouponDetail> {
        override fun createFromParcel(parcel: Parcel): ClubCouponDetail {
            return ClubCouponDetail(parcel)
        }

        override fun newArray(size: Int): Array<ClubCouponDetail?> {
            return arrayOfNulls(size)
        }
    }

}
