/*
 * Records each dining category list in APIManager.latestDiningCategories and hands the same list
 * on, so later reads see the latest fetch.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal object DiningCategoriesCacher : Function<List<ShopCategory>, List<ShopCategory>> {
    override fun apply(t: List<ShopCategory>): List<ShopCategory> {
        return t.also {
            APIManager.latestDiningCategories = t
        }
    }
}
