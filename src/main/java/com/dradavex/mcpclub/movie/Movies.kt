package com.dradavex.mcpclub.movie

import com.dradavex.mcpclub.model.MCLResponse

/**
 * The now-showing response: the error fields of MCLResponse and the movies under "list".
 */
class Movies : MCLResponse() {
    /**
     * Starts as an empty list, but the nullable type still lets a parse set it to null.
     */
    var list: List<Movie>? = ArrayList()
}
