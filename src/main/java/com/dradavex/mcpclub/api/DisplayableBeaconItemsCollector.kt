/*
 * Ignores the incoming transactions and emits a snapshot copy of the shared displayable-item list,
 * which an earlier stage sharing that list fills.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.BeaconContentTransaction
import com.dradavex.mcpclub.ibeacon.DisplayableBeaconItem
import io.reactivex.functions.Function

internal class DisplayableBeaconItemsCollector(private val result: ArrayList<DisplayableBeaconItem>)
    : Function<List<BeaconContentTransaction>, List<DisplayableBeaconItem>> {
    override fun apply(response: List<BeaconContentTransaction>) = result.toList()
}
