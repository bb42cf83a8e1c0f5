/*
 * Turns a stamp-collection transaction response into the sub-content id of its first detail,
 * throwing when the call failed or returned no details.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.BeaconDoTransactionResponse
import io.reactivex.functions.Function

internal object CollectStampContentIdMapper : Function<BeaconDoTransactionResponse, String?> {
    override fun apply(response: BeaconDoTransactionResponse): String? {
        if (!response.success) {
            throw APIManager.BeaconAPIException(response.errorCode)
        }
        val details = response.details ?: throw APIManager.NullResponseException()
        // An empty details list yields null.
        return details.getOrNull(0)?.subContentId
    }
}
