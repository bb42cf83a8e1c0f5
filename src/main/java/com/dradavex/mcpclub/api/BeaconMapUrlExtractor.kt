/*
 * Pulls the beacon map URL from a settings response, using an empty string when it is absent.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.ibeacon.SettingsResponse
import io.reactivex.functions.Function

internal object BeaconMapUrlExtractor : Function<SettingsResponse, String> {
    override fun apply(settingsResponse: SettingsResponse) = settingsResponse.beaconMapUrl ?: ""
}
