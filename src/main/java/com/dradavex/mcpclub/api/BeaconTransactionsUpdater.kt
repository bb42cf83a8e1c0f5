/*
 * Hands a fetched list of beacon transactions to MCPBeaconManager.updateTransactions, then passes
 * that same list downstream unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.BeaconContentTransaction
import com.dradavex.mcpclub.ibeacon.MCPBeaconManager
import io.reactivex.functions.Function

internal object BeaconTransactionsUpdater : Function<List<BeaconContentTransaction>, List<BeaconContentTransaction>> {
    override fun apply(beaconTransactions: List<BeaconContentTransaction>): List<BeaconContentTransaction> {
        MCPBeaconManager.updateTransactions(beaconTransactions)
        return beaconTransactions
    }
}
