package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.parking.ParkingCharge

import io.reactivex.functions.Function

internal object ParkingInfoParser : Function<String, ParkingCharge> {
    override fun apply(t: String): ParkingCharge {
        // The cast fails with ClassCastException if the parser returns another type.
        return MCPXMLParser.parseSingleObject(t, ParkingCharge::class) as ParkingCharge
    }
}
