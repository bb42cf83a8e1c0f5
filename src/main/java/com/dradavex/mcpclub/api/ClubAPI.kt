/*
 * Declares the club membership calls. Each one posts a ClubRequest envelope whose type argument
 * holds that operation's payload, and receives a ClubResponse envelope whose type argument names
 * the expected data. Every call targets the same URL, so nothing but the request body differs
 * between operations. Most response types are nullable, so callers must allow a reply whose data
 * is missing. Calls typed Any? or Any bind their data to no model, so callers can rely only on the
 * envelope.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.model.ChangePasswordRequest
import com.dradavex.mcpclub.model.ClubAboutUsResponse
import com.dradavex.mcpclub.model.ClubCouponDetailRequest
import com.dradavex.mcpclub.model.ClubCouponDetailResponse
import com.dradavex.mcpclub.model.ClubCouponRedeemRequest
import com.dradavex.mcpclub.model.ClubCouponsResponse
import com.dradavex.mcpclub.model.ClubCrazyAdResponse
import com.dradavex.mcpclub.model.ClubGiftDetailRequest
import com.dradavex.mcpclub.model.ClubGiftReserveRequest
import com.dradavex.mcpclub.model.ClubLanguagePreferenceRequest
import com.dradavex.mcpclub.model.ClubMerchantShopListRequest
import com.dradavex.mcpclub.model.ClubMerchantShopListResponse
import com.dradavex.mcpclub.model.ClubMerchantsCategoryResponse
import com.dradavex.mcpclub.model.ClubMyWalletGiftDetailResponse
import com.dradavex.mcpclub.model.ClubMyWalletListResponse
import com.dradavex.mcpclub.model.ClubNewsResponse
import com.dradavex.mcpclub.model.ClubPushLogRequest
import com.dradavex.mcpclub.model.ClubRegistrationChoicesResponse
import com.dradavex.mcpclub.model.ClubRequest
import com.dradavex.mcpclub.model.ClubResponse
import com.dradavex.mcpclub.model.ClubSimpleGetRequest
import com.dradavex.mcpclub.model.ClubTNCRequest
import com.dradavex.mcpclub.model.ClubTNCResponse
import com.dradavex.mcpclub.model.CountryCodeMobileOnlyRequest
import com.dradavex.mcpclub.model.LoginRequest
import com.dradavex.mcpclub.model.MemberProfileResponse
import com.dradavex.mcpclub.model.MemberVerificationRequest
import com.dradavex.mcpclub.model.PointsRecordResponse
import com.dradavex.mcpclub.model.RegisterMemberRequest
import com.dradavex.mcpclub.model.ResetPasswordRequest
import com.dradavex.mcpclub.model.SurpriseResponse
import com.dradavex.mcpclub.model.UpdateProfileRequest
import com.dradavex.mcpclub.model.VIPRewardsResponse
import com.dradavex.mcpclub.model.YearRoundCategoryResponse
import com.dradavex.mcpclub.model.YearRoundOfferByCategoryRequest
import com.dradavex.mcpclub.model.YearRoundOfferResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each method returns an Observable that sends its request only once subscribed, and every further
 * subscription sends the request again.
 */
interface ClubAPI {
    /**
     * "./" resolves against the base URL, which Retrofit requires to end in a slash, so every
     * request goes to the base URL itself. For example, with a base ending in /club/, the request
     * is sent to /club/.
     */
    @POST("./")
    fun login(@Body request: ClubRequest<LoginRequest>): Observable<ClubResponse<MemberProfileResponse?>>

    /**
     * ClubSimpleGetRequest is the payload for every call here that takes no call-specific input,
     * so changing it affects all of those calls at once.
     */
    @POST("./")
    fun getAboutUsContent(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubAboutUsResponse?>>

    @POST("./")
    fun getClubCouponDetail(@Body request: ClubRequest<ClubCouponDetailRequest>): Observable<ClubResponse<ClubCouponDetailResponse?>>

    @POST("./")
    fun getClubCoupons(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubCouponsResponse?>>

    @POST("./")
    fun getClubMerchantsCategory(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubMerchantsCategoryResponse?>>

    @POST("./")
    fun getClubTNC(@Body request: ClubRequest<ClubTNCRequest>): Observable<ClubResponse<ClubTNCResponse?>>

    @POST("./")
    fun getMemberProfile(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<MemberProfileResponse?>>

    @POST("./")
    fun getMyGiftDetail(@Body request: ClubRequest<ClubGiftDetailRequest>): Observable<ClubResponse<ClubMyWalletGiftDetailResponse?>>

    @POST("./")
    fun getMyGiftList(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubMyWalletListResponse?>>

    @POST("./")
    fun getNews(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubNewsResponse?>>

    @POST("./")
    fun getPointsRecord(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<PointsRecordResponse?>>

    @POST("./")
    fun getRegistrationChoices(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<ClubRegistrationChoicesResponse?>>

    @POST("./")
    fun getVIPRewards(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<VIPRewardsResponse?>>

    @POST("./")
    fun registerMember(@Body request: ClubRequest<RegisterMemberRequest>): Observable<ClubResponse<MemberProfileResponse?>>

    /**
     * With Any? as the data type, the reply's data is not bound to a model, so from resendEmail
     * and the other Any? calls callers can read only the envelope.
     */
    @POST("./")
    fun resendEmail(@Body request: ClubRequest<CountryCodeMobileOnlyRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun updateMemberProfile(@Body request: ClubRequest<UpdateProfileRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun forgetPassword(@Body request: ClubRequest<CountryCodeMobileOnlyRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun getYearRoundOfferCategories(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<YearRoundCategoryResponse?>>

    @POST("./")
    fun resetPassword(@Body request: ClubRequest<ResetPasswordRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun verifyMember(@Body request: ClubRequest<MemberVerificationRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun reserveGift(@Body request: ClubRequest<ClubGiftReserveRequest>): Observable<ClubResponse<Any?>>

    /**
     * Unlike login and getMemberProfile, this call and changeLanguagePreference declare a non-null
     * data type, so Kotlin callers may read the data without a null check.
     */
    @POST("./")
    fun changePassword(@Body request: ClubRequest<ChangePasswordRequest>): Observable<ClubResponse<MemberProfileResponse>>

    @POST("./")
    fun changeLanguagePreference(@Body request: ClubRequest<ClubLanguagePreferenceRequest>): Observable<ClubResponse<Any>>

    @POST("./")
    fun getYearRoundOffersByCategory(@Body request: ClubRequest<YearRoundOfferByCategoryRequest>): Observable<ClubResponse<YearRoundOfferResponse?>>

    @POST("./")
    fun redeemClubCoupon(@Body request: ClubRequest<ClubCouponRedeemRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun logPushClick(@Body request: ClubRequest<ClubPushLogRequest>): Observable<ClubResponse<Any?>>

    @POST("./")
    fun getSurprises(@Body request: ClubRequest<ClubSimpleGetRequest>): Observable<ClubResponse<SurpriseResponse?>>

    /**
     * The payload type is Any, so any object can be wrapped here, and nothing checks its shape
     * before it is serialized.
     */
    @POST("./")
    fun getClubCrazyAds(@Body request: ClubRequest<Any>): Observable<ClubResponse<ClubCrazyAdResponse?>>

    @POST("./")
    fun getClubMerchantShopList(@Body request: ClubRequest<ClubMerchantShopListRequest>): Observable<ClubResponse<ClubMerchantShopListResponse?>>
}
