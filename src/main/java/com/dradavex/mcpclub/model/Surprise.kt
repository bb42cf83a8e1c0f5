/*
 * Holds one redeemable item as read by Gson from the JSON keys named in its annotations, and lets
 * it travel between Android components as a Parcelable. The parcel constructor and writeToParcel
 * must handle the same fields in the same order, since a parcel has no field names. CREATOR is how
 * Android rebuilds an instance from a parcel. isTitleOnly and willDisplay derive display decisions
 * from the loaded fields.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Surprise(@SerializedName("thumburl") var thumbnail: String? = "",
               @SerializedName("display_style") var displayStyle: Int = 0,
               @SerializedName("iswithgift") var hasDetailPage: Boolean = false,
               @SerializedName("Isgiftmode") var isGiftMode: Boolean = false,
               @SerializedName("mcp_dollar") var cost: String? = "",
               var id: Int,
               @SerializedName("edmurl") var edmURL: String? = "",
               var title: String? = "",
               @SerializedName("innertitle") var innerTitle: String? = "",
               @SerializedName("currentstock") var stock: Int = 0,
               @SerializedName("Iswithstock") var isWithStock: Boolean = false,
               @SerializedName("redem_period") var redeemPeriod: String? = "",
               @SerializedName("isreservable") var isReservable: Boolean = true,
               @SerializedName("redem_sure_msg") var redeemConfirmMsg: String? = "",
               @SerializedName("bp_id") var bonusPlanID: Int,
               @SerializedName("location") var location: String? = "",
               @SerializedName("time") var time: String? = "") : Parcelable {

    /**
     * Reads values by position in exactly the order writeToParcel writes them, so adding or
     * reordering a field needs the same change in both places, or values shift into the wrong
     * fields. Booleans arrive as bytes, where any nonzero byte means true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * A null or empty cost counts as title-only, so cost "" gives true and cost "50" gives false.
     */
    fun isTitleOnly(): Boolean = cost.isNullOrEmpty()

    // Gift-mode items are only shown while they are in stock
    val willDisplay: Boolean
        get() {
            // Items not in gift mode return true whatever their stock. A gift-mode item with stock
            // 0 or below returns false.
            if (isGiftMode) {
                if (stock > 0) {
                    return true
                }
                return false
            }
            return true
        }

    /**
     * Booleans are written as the bytes 1 and 0, which the parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeInt(displayStyle)
        parcel.writeByte(if (hasDetailPage) 1 else 0)
        parcel.writeByte(if (isGiftMode) 1 else 0)
        parcel.writeString(cost)
        parcel.writeInt(id)
        parcel.writeString(edmURL)
        parcel.writeString(title)
        parcel.writeString(innerTitle)
        parcel.writeInt(stock)
        parcel.writeByte(if (isWithStock) 1 else 0)
        parcel.writeString(redeemPeriod)
        parcel.writeByte(if (isReservable) 1 else 0)
        parcel.writeString(redeemConfirmMsg)
        parcel.writeInt(bonusPlanID)
        parcel.writeString(location)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR, because Android's Parcelable mechanism uses it to
     * rebuild objects. newArray returns an array of the given size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Surprise> {
        override fun createFromParcel(parcel: Parcel): Surprise {
            return Surprise(parcel)
        }

        override fun newArray(size: Int): Array<Surprise?> {
            return arrayOfNulls(size)
        }
    }

}
