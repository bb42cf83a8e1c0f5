/*
 * Unwraps the ParkingRecord from a GravitasResponse; a null payload yields a fresh default
 * ParkingRecord rather than an error.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.model.GravitasResponse
import com.dradavex.mcpclub.parking.ParkingRecord

import io.reactivex.functions.Function

internal object ParkingRecordExtractor : Function<GravitasResponse<ParkingRecord>, ParkingRecord> {
    override fun apply(t: GravitasResponse<ParkingRecord>): ParkingRecord {
        return t.data ?: ParkingRecord()
    }
}
