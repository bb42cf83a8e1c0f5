/*
 * Generic response envelope with an error code, server time, error message, status string and a
 * data payload typed by T.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

open class GravitasResponse<T> {
    var errorCode: Int = 0

    @SerializedName("currentDateTime")
    var currentTime: String? = ""

    @SerializedName("errorMsg")
    var errorMessage: String? = ""

    var status: String? = ""

    var data: T? = null

    /**
     * Lowercases with the default locale, so "OK" and "ok" both pass, and a null status gives
     * false.
     */
    fun isStatusOK(): Boolean {
        return status?.lowercase(Locale.getDefault()) == "ok"
    }
}
