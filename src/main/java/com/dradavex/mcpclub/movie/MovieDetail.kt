/*
 * Describes one movie's details as parsed from JSON by Gson. SerializedName maps snake_case keys
 * onto properties, and unannotated ones match by their own name. Every parameter has a default, so
 * the data class gets a no-arg constructor and a missing key keeps "" or 0. The nullable types
 * allow a key sent as explicit null.
 */
package com.dradavex.mcpclub.movie

import com.google.gson.annotations.SerializedName
import com.dradavex.mcpclub.model.MCLResponse

data class MovieDetail(
        @SerializedName("movie_name") var movieName:String? = "",
        var director: String? = "",
        var casts: String? = "",
        var duration: Int = 0,
        var category: String? = "",
        @SerializedName("langs") var languages: List<MovieDetailLanguage>? = ArrayList(),
        var intro: String? = "",
        var genre: String? = "",
        @SerializedName("poster_url_large") var posterUrlLarge: String? = "",
        @SerializedName("poster_url_small") var posterUrlSmall: String? = "",
        @SerializedName("trailer_url") var trailerUrl: String? ="",
        var format: String? = "",
        @SerializedName("movieset_id") var movieSetId: Int = 0,
        var release_date: String? = ""
) : MCLResponse(){
    // Language and subtitle come from the first entry of the language list, or "" when there is none
    fun getLanguage(): String = if(languages != null && languages!!.isNotEmpty())(languages!![0].language ?: "") else ""
    fun getSubtitle(): String = if(languages != null && languages!!.isNotEmpty())(languages!![0].subtitle ?: "") else ""
}
