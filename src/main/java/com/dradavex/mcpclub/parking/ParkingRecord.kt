/*
 * Holds one parking lookup result, which Gson reads from JSON with the card number under the key
 * octopusCardNo and which is passed between Android components as a Parcelable. The status codes
 * in the companion decide whether a car is parked or the car park is offline. Each computed
 * property parses its times with the pattern yyyy-MM-dd HH:mm:ss and has its own fallback on
 * failure: the raw text, Long.MAX_VALUE, or 0.
 */
package com.dradavex.mcpclub.parking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat

class ParkingRecord(@SerializedName("octopusCardNo") var cardNo: String? = "",
                    var entryTime: String? = "",
                    var carparkId: Int = 0,
                    var systemTime: String? = "",
                    var status: String? = "") : Parcelable {
    fun isCarParked(): Boolean = status == STATUS_SUCCESS

    /**
     * Any status other than E2, including null and the not-found code, counts as online.
     */
    fun isCarparkOnline(): Boolean = status != STATUS_OFFLINE

    val entryTimeInMinuteAndSeconds: String? get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val newSdf = SimpleDateFormat("HH:mm")
        return try {
            // A parsable entry time ending in 14:05:30 gives 14:05.
            newSdf.format(sdf.parse(entryTime))
        } catch (e: Exception) {
            // A null or unparsable entry time is returned unchanged.
            entryTime
        }
    }

    val entryTimeInMs: Long get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // MAX_VALUE stays when entryTime is null or unparsable, so a bad record compares later
        // than any parsed time.
        var entryTimeInMs = Long.MAX_VALUE
        try {
            entryTimeInMs = sdf.parse(entryTime).time
        } catch (e: Exception) {
        }
        return entryTimeInMs
    }

    val elapsedTime: Long get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var elapsedTime = 0L
        try {
            val entryDate = sdf.parse(entryTime)
            val systemDate = sdf.parse(systemTime)
            // For example, entry 10:00:00 and system 11:30:00 on the same day give 5,400,000 ms.
            val difference = systemDate.time - entryDate.time
            if (difference < 0) {
                // Thrown only to reach the catch below, so a negative gap yields 0, just as a
                // parse failure does.
                throw IllegalStateException("System Time is earlier than Entry time!")
            }
            elapsedTime = difference
        } catch (e: Exception) {
        }

        return elapsedTime
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other scrambles the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardNo)
        parcel.writeString(entryTime)
        parcel.writeInt(carparkId)
        parcel.writeString(systemTime)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        val STATUS_SUCCESS = "N1"
        val STATUS_OFFLINE = "E2"
        val STATUS_NOT_FOUND = "E1"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ParkingRecord> {
            override fun createFromParcel(parcel: Parcel): ParkingRecord {
                return ParkingRecord(parcel)
            }

            override fun newArray(size: Int): Array<ParkingRecord?> {
                return arrayOfNulls(size)
            }
        }
    }
}
