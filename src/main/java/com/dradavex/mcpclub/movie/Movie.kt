/*
 * Describes one movie, mapping snake_case JSON keys to properties through SerializedName; movieId
 * is the only parameter without a default, so every caller must supply it.
 */
package com.dradavex.mcpclub.movie

import com.google.gson.annotations.SerializedName

/**
 * type is private, so code outside this class cannot read it; show and withdraw dates are kept as
 * strings, while movieSetId, duration and sortOrder default to zero.
 */
data class Movie(
  private val type: String? = "",
  @SerializedName("movie_id") var movieId: String,
  @SerializedName("movie_name") var movieName: String? = "",
  @SerializedName("movieset_id") var movieSetId: Int = 0,
  @SerializedName("poster_url_large") var posterUrlLarge: String? = "",
  @SerializedName("poster_url_small") var posterUrlSmall: String? = "",
  var category: String? = "",
  var duration: Int = 0,
  @SerializedName("sort_order") var sortOrder: Int = 0,
  var format: String? = "",
  var language: String? = "",
  @SerializedName("subtitle") var subtitleLanguage: String? = "",
  @SerializedName("show_date") var showDate: String? = "",
  @SerializedName("withdraw_date") var withdrawDate: String? = ""
)
