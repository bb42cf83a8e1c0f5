/*
 * Stores each shopping category list in APIManager.latestShoppingCategories and returns the same
 * list, acting as a pass-through caching step.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal object ShopCategoriesCacher : Function<List<ShopCategory>, List<ShopCategory>> {
    override fun apply(t: List<ShopCategory>): List<ShopCategory> {
        return t.also {
            APIManager.latestShoppingCategories = t
        }
    }
}
