/*
 * Turns marketing contents into displayable items, adding them to a list the caller owns, then
 * requests the beacon transactions for those contents' ids.
 */
package com.dradavex.mcpclub.api

import android.content.Context
import com.dradavex.mcpclub.ibeacon.BeaconContentTransaction
import com.dradavex.mcpclub.ibeacon.DisplayableBeaconItem
import com.dradavex.mcpclub.ibeacon.MarketingContent
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class BeaconItemsAndTransactionsFetcher(private val result: ArrayList<DisplayableBeaconItem>,
                                                 private val context: Context): Function<List<MarketingContent>, Observable<List<BeaconContentTransaction>>> {
    override fun apply(marketingContents: List<MarketingContent>): Observable<List<BeaconContentTransaction>> {
        val contentIds = mutableListOf<String>()
        marketingContents.forEach { marketingContent ->
            result.addAll(marketingContent.toDisplayableBeaconItems())
            contentIds.add(marketingContent.id)
        }
        return APIManager.getBeaconTransactions(context, contentIds)
    }
}
