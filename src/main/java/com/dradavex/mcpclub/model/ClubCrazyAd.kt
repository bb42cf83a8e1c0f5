/*
 * Holds one ad image URL from the "adv_url" key, serves it through MCPCrazyAd and moves between
 * Android components as a Parcelable.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.home.MCPCrazyAd

data class ClubCrazyAd(
    @SerializedName("adv_url")
    var image: String? = ""
) : Parcelable, MCPCrazyAd {

    /**
     * The setter discards its value, so to change the image, assign to image.
     */
    override var crazyAdImage: String?
        get() = image
        set(value) {}

    override var isDisplay: Boolean = true

    override var actionUrl: String? = null

    /**
     * Only image is parcelled, so after unparcelling isDisplay comes back true and actionUrl comes
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClubCrazyAd> {
        override fun createFromParcel(parcel: Parcel): ClubCrazyAd {
            return ClubCrazyAd(parcel)
        }

        override fun newArray(size: Int): Array<ClubCrazyAd?> {
            return arrayOfNulls(size)
        }
    }
}
