/*
 * Passes a MovieDetail on only when hasError() is false; otherwise it throws
 * APIManager.APIException carrying its errorMessage, which fails the stream.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.movie.MovieDetail

import io.reactivex.functions.Function

internal object MovieDetailChecker : Function<MovieDetail, MovieDetail> {
    override fun apply(t: MovieDetail): MovieDetail {
        if (t.hasError()) {
            throw APIManager.APIException(t.errorMessage)
        }
        return t
    }
}
