/*
 * Copies the input categories into a new list and, when a name is supplied, puts a generated "all"
 * category first, then returns a read-only copy; a null name returns the categories unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.shops.ShopCategory

import io.reactivex.functions.Function

internal class ShopCategoriesWithAll(private val allCategoryName: String?) : Function<List<ShopCategory>, List<ShopCategory>> {
    override fun apply(t: List<ShopCategory>): List<ShopCategory> {
        val all = mutableListOf<ShopCategory>().apply {
            addAll(t)
            allCategoryName?.let {
                add(0, ShopCategory.generateAnAllCategory(it))
            }
        }
        return all.toList()
    }
}
