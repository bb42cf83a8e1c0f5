/*
 * Fetches the parking record for one Octopus card number, sent as a query parameter to a path from
 * Configuration.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.parking.ParkingRecord

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ParkingAPI {
    @GET(Configuration.PARKING_GET_RECORD)
    fun getParkingRecord(@Query("octopusCardNo")octopusCardNo: String): Observable<ParkingRecord>
}
