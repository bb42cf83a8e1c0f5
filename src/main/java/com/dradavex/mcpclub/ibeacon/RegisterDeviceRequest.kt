/*
 * Holds the device details sent when registering a device, serialized by Gson under capitalized
 * key names. Every field defaults to an empty string.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class RegisterDeviceRequest(
	@SerializedName("DeviceIdentifier")
	var deviceIdentifier: String = "",

	@SerializedName("Manufacturer")
	var manufacturer: String = "",

	@SerializedName("Model")
	var model: String = "",

	@SerializedName("Platform")
	var platform: String = "",

	@SerializedName("OsVersion")
	var osVersion: String = ""

)
