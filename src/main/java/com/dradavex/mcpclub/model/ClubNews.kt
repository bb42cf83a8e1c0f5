/*
 * Holds one news item that Gson fills from JSON keys such as thumburl and edmurl, and that Android
 * can pass between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same eight fields in the same order and with the same types, because a parcel stores
 * no field names.
 */
package com.dradavex.mcpclub.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ClubNews(
    @SerializedName("thumburl")
    var thumbnail: String? = "",

    @SerializedName("display_style")
    var displayStyle: Int = 0,

    @SerializedName("content_url")
    var contentImage: String? = "",

    var id: Int = 0,

    @SerializedName("content")
    var content: String? = "",

    @SerializedName("edmurl")
    var edmURL: String? = "",

    @SerializedName("title")
    var title: String? = "",

    var date: Long = 0
) : Parcelable {

    /**
     * Android looks up this creator by the name CREATOR to rebuild single items and arrays.
     */
    companion object CREATOR : Parcelable.Creator<ClubNews> {
        override fun createFromParcel(parcel: Parcel): ClubNews {
            return ClubNews(parcel)
        }

        override fun newArray(size: Int): Array<ClubNews?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a string written as
     * null comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeInt(displayStyle)
        parcel.writeString(contentImage)
        parcel.writeInt(id)
        parcel.writeString(content)
        parcel.writeString(edmURL)
        parcel.writeString(title)
        parcel.writeLong(date)
    }

    override fun describeContents(): Int {
        return 0
    }
}
