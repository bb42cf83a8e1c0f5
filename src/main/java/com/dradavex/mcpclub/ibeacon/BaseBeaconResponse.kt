/*
 * Gson-mapped error code, message and operation name shared by beacon responses; open for
 * subclassing, with zero and empty-string defaults.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

open class BaseBeaconResponse(
        @SerializedName("ErrorCode")
        var errorCode: Int = 0,
        @SerializedName("Message")
        var errorMessage: String? = "",
        @SerializedName("OperationName")
        var operationName: String? = "")
