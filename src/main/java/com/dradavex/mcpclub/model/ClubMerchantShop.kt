/*
 * Holds one merchant shop's details, read by Gson from the JSON keys named in the annotations, and
 * lets Android pass the shop between components as a Parcelable. The parcel constructor reads
 * eight strings in the same order that writeToParcel writes them, so both must change together
 * when a field is added or moved.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClubMerchantShop(
    @SerializedName("shop_website")
    var shopWebsite: String? = "",
    @SerializedName("shop_address")
    var shopAddress: String? = "",
    @SerializedName("shop_name")
    var shopName: String? = "",
    @SerializedName("shop_code")
    var shopCode: String? = "",
    @SerializedName("shop_LogoURL")
    var thumbnail: String? = "",
    @SerializedName("shop_tel")
    var shopTel: String? = "",
    @SerializedName("bp_detail")
    var categoryName: String? = "",
    @SerializedName("plaza")
    var plaza: String? = ""
) : Parcelable {

    /**
     * Reads the fields by position: a null string written to the parcel comes back as null, not as
     * the "" default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This write order must match the constructor's read order, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shopWebsite)
        parcel.writeString(shopAddress)
        parcel.writeString(shopName)
        parcel.writeString(shopCode)
        parcel.writeString(thumbnail)
        parcel.writeString(shopTel)
        parcel.writeString(categoryName)
        parcel.writeString(plaza)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android looks up that static field to rebuild instances from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<ClubMerchantShop> {
        override fun createFromParcel(parcel: Parcel): ClubMerchantShop {
            return ClubMerchantShop(parcel)
        }

        override fun newArray(size: Int): Array<ClubMerchantShop?> {
            return arrayOfNulls(size)
        }

        const val PLAZA_CENTRAL = "MCPII"
        const val PLAZA_DISCOVERY = "MCPIII"
    }
}
