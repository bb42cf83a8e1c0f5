/*
 * Declares the Retrofit calls for the beacon service, each returning an RxJava Observable that
 * sends its HTTP request when subscribed. The first four calls send fixed User-Agent headers and
 * no credentials. validateSession, getSettings and both transaction calls instead take an
 * Authorization value from the caller and send it unchanged as a header. Paths come either from
 * Configuration constants or from templates filled in from arguments.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.ibeacon.BeaconContentTransaction
import com.dradavex.mcpclub.ibeacon.BeaconDevice
import com.dradavex.mcpclub.ibeacon.BeaconDoTransactionResponse
import com.dradavex.mcpclub.ibeacon.BeaconTransactionRequest
import com.dradavex.mcpclub.ibeacon.MarketingContentCategory
import com.dradavex.mcpclub.ibeacon.MarketingContentResponse
import com.dradavex.mcpclub.ibeacon.RegisterDeviceRequest
import com.dradavex.mcpclub.ibeacon.RegisterDeviceResponse
import com.dradavex.mcpclub.ibeacon.SettingsResponse
import com.dradavex.mcpclub.ibeacon.ValidateDeviceResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BeaconsAPI{
    @GET(Configuration.BEACON_ALL_BEACONS)
    @Headers(
            "User-Agent: MCP_APP",
            "User-Agent-Name: MCP_APP",
            "User-Agent-Key: YOUR_USER_AGENT_KEY"
    )
    fun getAllBeaconDevices(): Observable<List<BeaconDevice>>

    @GET(Configuration.BEACON_CONTENT_CATEGORIES)
    @Headers(
            "User-Agent: MCP_APP",
            "User-Agent-Name: MCP_APP",
            "User-Agent-Key: YOUR_USER_AGENT_KEY"
    )
    fun getContentCategories(): Observable<List<MarketingContentCategory>>

    /**
     * {category} is filled from the argument and URL-encoded by Retrofit, so a value containing a
     * slash stays inside one path segment.
     */
    @GET("contents/{category}")
    @Headers(
            "User-Agent: MCP_APP",
            "User-Agent-Name: MCP_APP",
            "User-Agent-Key: YOUR_USER_AGENT_KEY"
    )
    fun getMarketingContentsByCategory(@Path("category") category: String): Observable<MarketingContentResponse>

    @Headers(
            "User-Agent: MCP_APP",
            "User-Agent-Name: MCP_APP",
            "User-Agent-Key: YOUR_USER_AGENT_KEY"
    )
    @POST(Configuration.BEACON_REGISTER_DEVICE)
    fun registerDevice(@Body request: RegisterDeviceRequest): Observable<RegisterDeviceResponse>

    @GET("devices/{deviceIdentifier}")
    fun validateSession(@Header("Authorization") token: String, @Path("deviceIdentifier") deviceId: String): Observable<ValidateDeviceResponse>

    @GET(Configuration.BEACON_SETTINGS)
    fun getSettings(@Header("Authorization") token: String): Observable<SettingsResponse>

    /**
     * ids carries a whole JSON array as one string, such as [3,7]. Retrofit URL-encodes it as a
     * single query value rather than repeating the parameter once per id.
     */
    @GET(Configuration.BEACON_TRANSACTION)
    fun getTransactionRecords(@Header("Authorization") token: String, @Query("ids") contentIdsJsonArray: String): Observable<List<BeaconContentTransaction>>

    /**
     * RxJava emits no null, so an absent body reaches callers as an error, like any other
     * failure.
     */
    @POST(Configuration.BEACON_TRANSACTION)
    fun doTransaction(@Header("Authorization") token: String, @Body request: BeaconTransactionRequest): Observable<BeaconDoTransactionResponse>
}
