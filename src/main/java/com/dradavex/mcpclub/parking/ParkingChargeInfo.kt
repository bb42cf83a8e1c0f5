/*
 * Holds a replaceable list of parking charges, empty until one is assigned.
 */
package com.dradavex.mcpclub.parking

data class ParkingChargeInfo(
    var charges: List<ParkingCharge> = emptyList(),
)
