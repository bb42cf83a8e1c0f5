package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.ValidateDeviceResponse

import io.reactivex.functions.Function

class BeaconSessionValidator : Function<ValidateDeviceResponse, Boolean> {

    // The session is valid only when the server sends an empty (not missing) error message.
    override fun apply(it: ValidateDeviceResponse): Boolean {
        // The null check keeps a missing message from counting as valid, since isNullOrEmpty alone
        // would accept it.
        if (it.errorMessage != null
                && it.errorMessage.isNullOrEmpty()) {
            return true
        }

        return false
    }

}
