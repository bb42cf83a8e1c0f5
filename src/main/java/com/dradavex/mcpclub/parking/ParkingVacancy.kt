/*
 * Describes one car park's current free spaces as Gson reads them and turns the count into a label
 * and a progress value for display.
 */
package com.dradavex.mcpclub.parking

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.R

data class ParkingVacancy(var carparkId: String? = "",
                          @SerializedName("hourlyAvailability")
                          var vacancy: Int = 0,
                          @SerializedName("hourlyTotalSpace")
                          var totalVacancy: Int? = 100
) {
    companion object {
        const val CARPARK_ID_CENTRAL: String = "mcp2"
        const val CARPARK_ID_DISCOVERY: String = "mcp3"
    }

    fun isCentral(): Boolean {
        // Trimming lets padded ids match, and a null id matches neither car park.
        return carparkId?.trim() == CARPARK_ID_CENTRAL
    }

    fun isDiscovery(): Boolean {
        return carparkId?.trim() == CARPARK_ID_DISCOVERY
    }

    fun getDisplayVacancy(context: Context): String {
        // Counts of 10 or less, including zero and negatives, get the full label; for example, 30
        // shows 10+ and 75 shows 50+.
        return if (vacancy in 11..50) {
            "10+"
        } else if (vacancy in 51..100) {
            "50+"
        } else if (vacancy in 101..Int.MAX_VALUE) {
            "100+"
        } else {
            context.getString(R.string.parking_info_vacancy_full)
        }
    }

    fun getDisplayVacancyProgress(): Int {
        // The buckets mirror the label: 30 gives 10 and 75 gives 50, while 100 or more and any
        // negative count pass through unchanged.
        return if (vacancy in 0..10) {
            0
        } else if (vacancy in 11..50) {
            10
        } else if (vacancy in 51..99) {
            50
        } else {
            vacancy
        }
    }
}
