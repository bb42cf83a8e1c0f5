/*
 * Checks a beacon transaction response in an RxJava map step, throwing instead of returning false.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.BeaconDoTransactionResponse

import io.reactivex.functions.Function

class BeaconRedeemMapper: Function<BeaconDoTransactionResponse, Boolean> {

    override fun apply(it: BeaconDoTransactionResponse): Boolean {
        if (!it.success) {
            throw APIManager.BeaconAPIException(it.errorCode)
        }

        // A successful response without details still fails, as a NullResponseException.
        if (it.details == null) {
            throw APIManager.NullResponseException()
        }

        return true
    }

}
