/*
 * Gson wrapper whose SpaceList array becomes the list of vacancy entries.
 */
package com.dradavex.mcpclub.parking

import com.google.gson.annotations.SerializedName

data class ParkingVacancies(
        @SerializedName("SpaceList")
        var vacancies: List<ParkingVacancy>? = arrayListOf()
) {

}
