/*
 * Fetches the site's static XML feeds, mostly one file per language folder, and returns each body
 * as an unparsed String for callers to parse. The floor plan index path comes from Configuration,
 * and each floor plan drawing is fetched by its own path.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.Configuration
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface MCPAPI {
    @GET("{language}/shopping_category.xml")
    fun getShopCategories(@Path("language") language: String): Observable<String>

    @GET("{language}/dining_category.xml")
    fun getDiningCategories(@Path("language") language: String): Observable<String>

    @GET("{language}/parking.xml")
    fun getParkingInfo(@Path("language") language: String): Observable<String>

    @GET(Configuration.MCP_FLOOR_PLAN)
    fun getFloorPlans(): Observable<String>

    @GET
    fun getFloorPlanSVG(@Url svgPath: String): Observable<String>

    @GET("{language}/dining_shop.xml")
    fun getAllRestaurants(@Path("language") language: String): Observable<String>

    @GET("{language}/shopping_shop.xml")
    fun getAllShops(@Path("language") language: String): Observable<String>

    @GET("{language}/event_calendar.xml")
    fun getEventCalendar(@Path("language") language: String): Observable<String>

    @GET("{language}/event_ecoupon.xml")
    fun getCoupons(@Path("language") language: String): Observable<String>

    @GET("{language}/popup.xml")
    fun getCrazyAds(@Path("language") language: String): Observable<String>
}
