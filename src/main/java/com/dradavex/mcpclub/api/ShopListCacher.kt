/*
 * Saves the shop list into APIManager.latestShops, then passes the same list downstream unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.Shop
import io.reactivex.functions.Function

internal object ShopListCacher : Function<List<Shop>, List<Shop>> {
    override fun apply(shops: List<Shop>): List<Shop> {
        APIManager.latestShops = shops
        return shops
    }
}
