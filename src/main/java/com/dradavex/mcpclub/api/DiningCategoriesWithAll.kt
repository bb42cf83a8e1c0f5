/*
 * Returns a read-only copy of the category list with a generated "all" category placed first when
 * a name was given.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal class DiningCategoriesWithAll(private val allCategoryName: String?) : Function<List<ShopCategory>, List<ShopCategory>> {
    override fun apply(t: List<ShopCategory>): List<ShopCategory> {
        val categories = t.toMutableList()
        // With a null name the result is just a copy of the input, and the input list itself is
        // never modified.
        allCategoryName?.let {
            categories.add(0, ShopCategory.generateAnAllCategory(it))
        }
        return categories.toList()
    }
}
