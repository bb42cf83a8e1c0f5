/*
 * Marks a header row in the search list; type selects the event or shop header.
 */
package com.dradavex.mcpclub.home

data class SearchEverythingSectionTitle(var type: Int) {

    companion object {
        val TYPE_EVENT = 1
        val TYPE_SHOP = 2
    }
}
