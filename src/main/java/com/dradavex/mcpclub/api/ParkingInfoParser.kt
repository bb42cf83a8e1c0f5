/*
 * Parses a raw XML string into one ParkingCharge object via MCPXMLParser.parseSingleObject, with
 * no tag name given.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.parking.ParkingCharge

import io.reactivex.functions.Function

internal object ParkingInfoParser : Function<String, ParkingCharge> {
    override fun apply(t: String): ParkingCharge {
        return MCPXMLParser.parseSingleObject(t, ParkingCharge::class)
    }
}
