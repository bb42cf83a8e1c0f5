package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.movie.MovieDetail
import com.dradavex.mcpclub.movie.Movies

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Both endpoints are paths relative to the base URL this service is built with,
 * Configuration.MCL_API_ENDPOINT.
 */
interface MCLAPI {

    /**
     * Both calls send the same credential and version fields. mv and sv are the major and sub
     * versions.
     */
    @FormUrlEncoded
    @POST(Configuration.MCL_GET_MOVIE_DETAIL)
    fun getMovieDetail(
            @Field("api_user") mclApiUsername: String,
            @Field(value = "api_password",encoded = true) mclApiPassword: String, //sent as is, without form encoding
            @Field("did") deviceId: String,
            @Field("mv") mclApiMajorVersion: String,
            @Field("sv") mclSubVersion: String,
            @Field("language") language: String,
            @Field("movie_id") movieId: String
    ): Observable<MovieDetail>

    /**
     * cid selects which cinema's listings are returned.
     */
    @FormUrlEncoded
    @POST(Configuration.MCL_GET_NOW_SHOWING)
    fun getMovies(
            @Field("api_user") mclApiUsername: String,
            @Field(value = "api_password",encoded = true) mclApiPassword: String, //sent as is, without form encoding
            @Field("did") deviceId: String,
            @Field("mv") mclApiMajorVersion: String,
            @Field("sv") mclSubVersion: String,
            @Field("language") language: String,
            @Field("cid") cinemaId: String
    ): Observable<Movies>

}
