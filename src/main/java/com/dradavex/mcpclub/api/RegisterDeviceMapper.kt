/*
 * Turns a device-registration response into a success flag, throwing exceptions for missing data
 * or a server alert.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.model.GravitasRegisterDeviceResponse
import com.dradavex.mcpclub.model.GravitasResponse

import io.reactivex.functions.Function

class RegisterDeviceMapper : Function<GravitasResponse<GravitasRegisterDeviceResponse>, Boolean> {

    override fun apply(response: GravitasResponse<GravitasRegisterDeviceResponse>): Boolean {
        if (response.data == null) {
            throw APIManager.NullResponseException()
        }

        // Any alert becomes a ForceUpdateException, which APIResponseObserver.onError turns into a
        // force-update dialog even when error dialogs are off.
        if (response.data?.alert != null) {
            throw APIManager.ForceUpdateException(response.data?.alert)
        }

        return response.isStatusOK()
    }
}
