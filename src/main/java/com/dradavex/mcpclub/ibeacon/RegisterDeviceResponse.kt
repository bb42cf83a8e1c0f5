/*
 * Gson maps the registration reply: an auth token, its validity bounds as strings, and a beacon
 * detection distance. The distance stays 0 when the key is absent.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class RegisterDeviceResponse(
	@SerializedName("AuthToken")
	var authToken: String? = "",

	@SerializedName("ValidFrom")
	var validFrom: String? = "",

	@SerializedName("ValidThru")
	var validTill: String? = "",

	@SerializedName("BeaconDetectionDistance")
	var detectionDistance: Float = 0f

) : BaseBeaconResponse()
