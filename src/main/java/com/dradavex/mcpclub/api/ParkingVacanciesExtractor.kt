/*
 * Returns the ParkingVacancies payload of a GravitasResponse, or throws
 * APIManager.NullResponseException when data is null, which turns an empty response into a stream
 * error.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.model.GravitasResponse
import com.dradavex.mcpclub.parking.ParkingVacancies

import io.reactivex.functions.Function

internal object ParkingVacanciesExtractor : Function<GravitasResponse<ParkingVacancies>, ParkingVacancies> {
    override fun apply(t: GravitasResponse<ParkingVacancies>): ParkingVacancies {
        return t.data ?: throw APIManager.NullResponseException()
    }
}
