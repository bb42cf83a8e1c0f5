package com.dradavex.mcpclub.ibeacon

import com.dradavex.mcpclub.extensions.matches
import org.altbeacon.beacon.Beacon

/**
 * Tracks one beacon in range and its consecutive missed ranging cycles.
 */
class InZoneBeacon(val beacon: Beacon) {

    var notDetectedCount = 0

    val isOutZone: Boolean
        get() {
            // A single missed cycle puts the beacon out of zone.
            return notDetectedCount >= 1
        }

    fun matches(beacon: Beacon): Boolean {
        return this.beacon.matches(beacon)
    }
}
