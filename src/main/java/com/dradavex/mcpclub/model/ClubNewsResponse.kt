/*
 * Wraps the news list under data and starts with an empty list object.
 */
package com.dradavex.mcpclub.model

data class ClubNewsResponse(
    var data: ClubNewsList? = ClubNewsList()
)
