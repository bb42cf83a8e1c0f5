/*
 * Holds a category's id, name and icon; generateAnAllCategory builds the entry with id "all".
 */
package com.dradavex.mcpclub.shops

data class ShopCategory(
        var id: String,
        var name: String? = "",
        var icon: String? = ""
) {
    companion object {
        val CATEGORY_ALL = "all"

        fun generateAnAllCategory(name: String) = ShopCategory(CATEGORY_ALL).apply { this.name = name }
    }
}
