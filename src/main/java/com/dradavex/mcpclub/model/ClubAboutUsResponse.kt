/*
 * Holds the club's about text, read from the "aboutClub" key.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubAboutUsResponse(@SerializedName("aboutClub") var content: String? = "")
