/*
 * Holds the full record for one reserved gift. It has the same fields as ClubMyGift plus time,
 * redeem code, member number and location, filled by Gson from the named JSON keys and carried
 * between Android components as a Parcelable. The Parcel constructor, called from CREATOR, reads
 * values in the order writeToParcel writes them, so the two lists must stay aligned.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClubMyGiftDetail(
    @SerializedName("thumburl")
    var thumbnailPath: String? = "",
    @SerializedName("reservation_id")
    var reservationID: Int,
    @SerializedName("pickup_deadline")
    var pickupDeadline: String? = "",
    @SerializedName("reserveDT")
    var reserveDate: Long = 0,
    @SerializedName("ispicked")
    var isPicked: Boolean = false,
    @SerializedName("pickupDT")
    var pickupDate: Long = 0,
    @SerializedName("isexpired")
    var isExpired: Boolean = false,
    var name: String? = "",
    @SerializedName("category")
    var category:String? = "",
    @SerializedName("time")
    var time:String? = "",
    @SerializedName("redeem_code")
    var redeemCode:String? = "",
    @SerializedName("memberno")
    var memberNo:String? = "",
    @SerializedName("location")
    var location:String? = ""
): Parcelable {
    /**
     * Reads all thirteen values in declaration order, because a Parcel carries no field names.
     * Adding a read here without the matching write misaligns every value after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnailPath)
        parcel.writeInt(reservationID)
        parcel.writeString(pickupDeadline)
        parcel.writeLong(reserveDate)
        parcel.writeInt(if (isPicked) 1 else 0)
        parcel.writeLong(pickupDate)
        parcel.writeInt(if (isExpired) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(category)
        // The four fields that ClubMyGift lacks are written last, after category, matching the
        // last four reads in the Parcel constructor.
        parcel.writeString(time)
        parcel.writeString(redeemCode)
        parcel.writeString(memberNo)
        parcel.writeString(location)
    }

    /**
     * Returns 0 since no value written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClubMyGiftDetail> {
        override fun createFromParcel(parcel: Parcel): ClubMyGiftDetail {
            return ClubMyGiftDetail(parcel)
        }

        override fun newArray(size: Int): Array<ClubMyGiftDetail?> {
            return arrayOfNulls(size)
        }
    }
}
