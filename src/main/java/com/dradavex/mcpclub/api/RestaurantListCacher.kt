/*
 * Saves the restaurant list into APIManager.latestRestaurants, then passes the same list
 * downstream unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.Shop
import io.reactivex.functions.Function

internal object RestaurantListCacher : Function<List<Shop>, List<Shop>> {
    override fun apply(restaurants: List<Shop>): List<Shop> {
        APIManager.latestRestaurants = restaurants
        return restaurants
    }
}
