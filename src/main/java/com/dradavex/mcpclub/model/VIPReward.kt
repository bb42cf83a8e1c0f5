/*
 * Holds one VIP reward item parsed from JSON through Gson key annotations, and lets it pass
 * between Android components as a Parcelable. The parcel constructor and writeToParcel must keep
 * the same field order and types. isHideStock derives a display flag from the stock text.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.extensions.isInteger

class VIPReward(
    @SerializedName("cal_currentstock") var stock: Int = 0,
    @SerializedName("thumburl") var thumbnail: String? = "",
    @SerializedName("mcp_dollar") var cost: String? = "",
    var id: Int = 0,
    @SerializedName("edmurl") var edmURL: String? = "",
    var title: String? = "",
    @SerializedName("innertitle") var innerTitle: String? = "",
    @SerializedName("currentstock") var stockText: String? = "",
    @SerializedName("isreservable") var isReservable: Boolean = true,
    @SerializedName("redem_sure_msg") var redeemConfirmMsg: String? = "",
    @SerializedName("redem_period") var redeemPeriod: String? = "",
    @SerializedName("bp_id") var bonusPlanID: Int,
    @SerializedName("location") var location: String? = "",
    @SerializedName("time") var time: String? = ""
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in only one of the two shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns false when stockText is null, and true when stockText is present but isInteger
     * rejects it.
     */
    fun isHideStock(): Boolean {
        return stockText != null && !stockText!!.isInteger()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(stock)
        parcel.writeString(thumbnail)
        parcel.writeString(cost)
        parcel.writeInt(id)
        parcel.writeString(edmURL)
        parcel.writeString(title)
        parcel.writeString(innerTitle)
        parcel.writeString(stockText)
        // Stored as a byte, 1 for reservable and 0 otherwise; the reader treats any non-zero byte
        // as true.
        parcel.writeByte(if (isReservable) 1 else 0)
        parcel.writeString(redeemConfirmMsg)
        parcel.writeString(redeemPeriod)
        parcel.writeInt(bonusPlanID)
        parcel.writeString(location)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<VIPReward> {
        override fun createFromParcel(parcel: Parcel): VIPReward {
            return VIPReward(parcel)
        }

        override fun newArray(size: Int): Array<VIPReward?> {
            return arrayOfNulls(size)
        }
    }
}
