/*
 * Declares the form-posting calls of a device-oriented service. Every path starts with a language
 * segment, and every call except authClub identifies the device by a uuid field. regDevice sends
 * the device and push details, login sends a memberID alongside the uuid, and logout sends the
 * uuid alone. The remaining calls fetch landing, parking, sticker and VR data for that uuid. Every
 * reply is wrapped in GravitasResponse, with the call's data as its type argument.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.camera.StickerList
import com.dradavex.mcpclub.camera.UnlockStickerResponse
import com.dradavex.mcpclub.camera.UnseenStickerCount
import com.dradavex.mcpclub.home.LandingInfo
import com.dradavex.mcpclub.model.CheckLoginStatusResponse
import com.dradavex.mcpclub.model.ClubAuthResponse
import com.dradavex.mcpclub.model.GravitasRegisterDeviceResponse
import com.dradavex.mcpclub.model.GravitasResponse
import com.dradavex.mcpclub.parking.ParkingRecord
import com.dradavex.mcpclub.parking.ParkingVacancies
import com.dradavex.mcpclub.vr.VRs

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface GravitasAPI {

    @POST("{language}/getAuthInfo")
    fun authClub(@Path("language") language: String): Observable<GravitasResponse<ClubAuthResponse?>>

    @FormUrlEncoded
    @POST("{language}/checkLoginStatus")
    fun checkLoginStatus(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<CheckLoginStatusResponse>>

    @FormUrlEncoded
    @POST("{language}/getLandingInfo")
    fun getLandingInfo(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<LandingInfo>>

    /**
     * Both the uuid and the Octopus card number go in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("{language}/getParkingRecord")
    fun getParkingRecord(@Path("language") language: String, @Field("uuid") uuid: String, @Field("octopusCardNo") octopusCardNo: String): Observable<GravitasResponse<ParkingRecord>>

    @FormUrlEncoded
    @POST("{language}/getCarParkVacancy")
    fun getParkingVacancy(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<ParkingVacancies>>

    @FormUrlEncoded
    @POST("{language}/getStickerList")
    fun getStickers(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<StickerList>>

    @FormUrlEncoded
    @POST("{language}/unseenSticker")
    fun getUnseenStickerCount(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<UnseenStickerCount>>

    @FormUrlEncoded
    @POST("{language}/getVRList")
    fun getVRList(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<VRs>>

    @FormUrlEncoded
    @POST("{language}/login")
    fun login(@Path("language") language: String, @Field("uuid") uuid: String, @Field("memberID") memberID: String): Observable<GravitasResponse<Any?>>

    @FormUrlEncoded
    @POST("{language}/logout")
    fun logout(@Path("language") language: String, @Field("uuid") uuid: String): Observable<GravitasResponse<Any?>>

    @FormUrlEncoded
    @POST("{language}/regDevice")
    fun registerDevice(@Path("language") language: String,
                       @Field("uuid") uuid: String,
                       @Field("appVersion") appVersion: String,
                       @Field("deviceModel") deviceModel: String,
                       @Field("deviceOs") deviceOS: String,
                       @Field("deviceOsVersion") osVersion: String,
                       @Field("pushNotificationToken") notificationToken: String): Observable<GravitasResponse<GravitasRegisterDeviceResponse>>

    @FormUrlEncoded
    @POST("{language}/unlockSticker")
    fun unlockSticker(@Path("language") language: String,
                      @Field("uuid") uuid: String,
                      @Field("stickerId") stickerId: String,
                      @Field("qrcode") qrCode: String): Observable<GravitasResponse<UnlockStickerResponse>>
}
