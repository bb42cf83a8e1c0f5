/*
 * Holds one promotional ad record as nullable strings and exposes it through MCPCrazyAd as
 * computed properties. The image comes from mobileImage, the action URL comes from url, and
 * visibility comes from a date-window check. That check needs display to be "1" and both dates
 * present in dd/MM/yyyy form, each shifted by Constants.EIGHT_HOURS, and compares them with the
 * current time. Parcel support writes and reads all nine fields in constructor order, so both
 * sides must change together.
 */
package com.dradavex.mcpclub.home

import android.os.Parcel
import android.os.Parcelable
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

data class CrazyAd(
    var site: String? = "",
    var id: String,
    var title: String? = "",
    var desktopImage: String? = "",
    var mobileImage: String? = "",
    var url: String? = "",
    var display: String? = "",
    var startDate: String? = "",
    var endDate: String? = ""
) : Parcelable, MCPCrazyAd {

    /**
     * Assignments are ignored, and every read converts the current mobileImage again.
     */
    override var crazyAdImage: String?
        get() {
            return mobileImage?.toMCPImageUrl()
        }
        set(value) {}

    /**
     * Recomputed on each read, so the same object flips to false once the clock passes the window.
     */
    override var isDisplay: Boolean
        get() = isWithinPeriod()
        set(value) {}

    override var actionUrl: String?
        get() = url
        set(value) {}

    private fun isWithinPeriod(): Boolean {
        // Parsing uses the device's default time zone, so the window boundaries follow the device
        // zone.
        val format = SimpleDateFormat("dd/MM/yyyy")
        val now = Calendar.getInstance().timeInMillis
        if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty() || display != "1") return false
        return try {
            // both dates are shifted by 8 hours before comparing
            var start = format.parse(startDate).time
            // Eight hours later, so an ad starts at 08:00 local time on its start date.
            start += Constants.EIGHT_HOURS
            var stop = format.parse(endDate).time
            stop += Constants.EIGHT_HOURS
            // Both ends are inclusive: if now equals stop exactly, stop < now is false and the ad
            // still shows.
            !(start > now || stop < now)
        } catch (pe: ParseException) {
            false
        }
    }

    /**
     * Reads must follow the writeToParcel order, and the !! on id throws if a null string was
     * stored in that slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(site)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(desktopImage)
        parcel.writeString(mobileImage)
        parcel.writeString(url)
        parcel.writeString(display)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CrazyAd> = object : Parcelable.Creator<CrazyAd> {
            override fun createFromParcel(parcel: Parcel): CrazyAd {
                return CrazyAd(parcel)
            }

            override fun newArray(size: Int): Array<CrazyAd?> {
                return arrayOfNulls(size)
            }
        }
    }
}
