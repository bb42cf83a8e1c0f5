/*
 * Holds the news list, which starts empty unless JSON sets it.
 */
package com.dradavex.mcpclub.model

data class ClubNewsList(
    var list: List<ClubNews>? = ArrayList()
)
