/*
 * Holds the terms text, the current points string and the list of Surprise items, each defaulting
 * to empty.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class SurpriseData(@SerializedName("terms") var tnc: String? = "",
                        @SerializedName("current_mcp") var currentPoints: String? = "",
                        @SerializedName("list") var list: List<Surprise> = mutableListOf())
