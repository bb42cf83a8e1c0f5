/*
 * Models one reserved gift that Gson fills from the JSON keys named in @SerializedName, and that
 * Android can pass between components as a Parcelable. writeToParcel flattens the fields in
 * declaration order. The secondary constructor, reached through CREATOR.createFromParcel, reads
 * them back in that same order, so the two must change together when a field is added.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClubMyGift(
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
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("category")
    var category:String? = ""
): Parcelable {
    /**
     * Rebuilds an instance by reading values in exactly the sequence writeToParcel writes them,
     * because a Parcel carries no field names and a read out of order shifts every later field.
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
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClubMyGift> {
        override fun createFromParcel(parcel: Parcel): ClubMyGift {
            return ClubMyGift(parcel)
        }

        override fun newArray(size: Int): Array<ClubMyGift?> {
            return arrayOfNulls(size)
        }
    }
}
