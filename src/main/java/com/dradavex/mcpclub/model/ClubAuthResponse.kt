/*
 * Wraps the nested "response" object, defaulting to a new InsideClubAuthResponse.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubAuthResponse(@SerializedName("response") var response: InsideClubAuthResponse? = InsideClubAuthResponse())
