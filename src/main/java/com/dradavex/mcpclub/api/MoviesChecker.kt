/*
 * Throws APIManager.APIException with the errorMessage when the Movies result reports an error,
 * and otherwise returns it unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.movie.Movies

import io.reactivex.functions.Function

internal object MoviesChecker : Function<Movies, Movies> {
    override fun apply(t: Movies): Movies {
        if (t.hasError()) {
            throw APIManager.APIException(t.errorMessage)
        }
        return t
    }
}
