/*
 * Pairs a coupon category code from "bp_code" with its text from "bp_detail", and moves between
 * Android components as a Parcelable.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ClubMerchantCouponCategory(
    @SerializedName("bp_code")
    var categoryCode: String? = "",
    @SerializedName("bp_detail")
    var categoryName: String? = ""
): Parcelable {

    /**
     * Reads the two strings in the order writeToParcel writes them; changing either order swaps
     * code and name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryCode)
        parcel.writeString(categoryName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the CREATOR field to rebuild instances, and newArray returns an array of nulls
     * for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<ClubMerchantCouponCategory> {
        override fun createFromParcel(parcel: Parcel): ClubMerchantCouponCategory {
            return ClubMerchantCouponCategory(parcel)
        }

        override fun newArray(size: Int): Array<ClubMerchantCouponCategory?> {
            return arrayOfNulls(size)
        }
    }
}
