package com.dradavex.mcpclub.ibeacon

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.extensions.matches
import org.altbeacon.beacon.Beacon

/**
 * Tracks one beacon in range and its consecutive missed ranging cycles.
 */
class InZoneBeacon(val beacon: Beacon) {

    var notDetectedCount = 0

    val isOutZone: Boolean
        get() {
            // Out of zone once it has missed more cycles in a row than the threshold, so a single
            // missed cycle keeps it in zone.
            return notDetectedCount > Configuration.BEACON_OUT_ZONE_THRESHOLD
        }

    fun matches(beacon: Beacon): Boolean {
        return this.beacon.matches(beacon)
    }
}
