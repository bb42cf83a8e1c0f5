package com.dradavex.mcpclub.extensions

import org.altbeacon.beacon.Beacon

/**
 * Two sightings are of the same beacon when their three identifiers (UUID, major, minor) are equal.
 */
fun Beacon.matches(other: Beacon): Boolean = id1 == other.id1 && id2 == other.id2 && id3 == other.id3
