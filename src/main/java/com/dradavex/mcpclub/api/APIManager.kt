package com.dradavex.mcpclub.api

import android.content.Context
import android.os.Build

import com.google.gson.Gson
import com.dradavex.mcpclub.BuildConfig
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.camera.Sticker
import com.dradavex.mcpclub.coupon.ECoupon
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.extensions.getBeaconToken
import com.dradavex.mcpclub.extensions.getMCLAPIMajorVersion
import com.dradavex.mcpclub.extensions.getMCLAPISubVersion
import com.dradavex.mcpclub.extensions.getUUID
import com.dradavex.mcpclub.getAppVersionName
import com.dradavex.mcpclub.home.LandingInfo
import com.dradavex.mcpclub.home.MCPCrazyAd
import com.dradavex.mcpclub.ibeacon.BeaconContentTransaction
import com.dradavex.mcpclub.ibeacon.BeaconDevice
import com.dradavex.mcpclub.ibeacon.BeaconTransactionRequest
import com.dradavex.mcpclub.ibeacon.DisplayableBeaconItem
import com.dradavex.mcpclub.ibeacon.MCPBeaconManager
import com.dradavex.mcpclub.ibeacon.MarketingContent
import com.dradavex.mcpclub.ibeacon.MarketingContentResponse
import com.dradavex.mcpclub.ibeacon.RegisterDeviceRequest
import com.dradavex.mcpclub.ibeacon.RegisterDeviceResponse
import com.dradavex.mcpclub.libraries.RetryWithDelay
import com.dradavex.mcpclub.model.CheckLoginStatusResponse
import com.dradavex.mcpclub.model.ClubResponse
import com.dradavex.mcpclub.model.GravitasResponse
import com.dradavex.mcpclub.model.RegisterDeviceAlert
import com.dradavex.mcpclub.movie.MovieDetail
import com.dradavex.mcpclub.movie.Movies
import com.dradavex.mcpclub.parking.ParkingCharge
import com.dradavex.mcpclub.parking.ParkingRecord
import com.dradavex.mcpclub.parking.ParkingVacancies
import com.dradavex.mcpclub.shops.FloorPlan
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.shops.ShopCategory
import com.dradavex.mcpclub.vr.VR

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Singleton object to manage all APIs used by the app
 */
object APIManager {

    private const val DEFAULT_TIMEOUT = 30000 // ms
    private const val DEFAULT_RETRY_COUNT = 1
    private const val DEFAULT_RETRY_INTERVAL = 2000 // ms
    /**
     * Int.MAX_VALUE makes these calls retry every 5 seconds for as long as the subscription lives,
     * so callers must dispose of it to stop them.
     */
    private const val REGISTER_DEVICE_RETRY_COUNT = Int.MAX_VALUE
    private const val REGISTER_DEVICE_RETRY_INTERVAL = 5000 // ms


    // <editor-fold desc="Local cache">
    var latestFloorPlans: MutableList<FloorPlan>? = null
    var latestShoppingCategories: MutableList<ShopCategory> = mutableListOf()
    var latestDiningCategories: MutableList<ShopCategory> = mutableListOf()
    var latestEvents: MutableList<Event>? = null
    var latestShops: MutableList<Shop>? = null
    var latestCoupons: MutableList<ECoupon>? = null
    var latestRestaurants: MutableList<Shop>? = null
    // </editor-fold>

    // <editor-fold desc="Shared API basic properties">
    // Request and response bodies (including auth headers) are only logged in debug builds
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(
            if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

    /**
     * Only a connect timeout is set here. Read and write keep OkHttp's defaults. mcpApi does not
     * use this client, so it has neither the logging nor this timeout.
     */
    private val httpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .build()

    private val rxJavaFactory = RxJava2CallAdapterFactory.create()
    // </editor-fold>

    // <editor-fold desc="MCP API declaration"
    private val mcpApi = Retrofit.Builder()
            .baseUrl("https://www.mall.example/xml/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .build()
            .create(MCPAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Movie API declaration">
    private val mclApi = Retrofit.Builder()
            .baseUrl("https://movies.example/AppAPI/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .client(httpClient)
            .build()
            .create(MCLAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Beacon API declaration">
    private val beaconsApi = Retrofit.Builder()
            .baseUrl("https://beacons.example/BeaconApi/BeaconWebService.svc/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .client(httpClient)
            .build()
            .create(BeaconsAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Parking API declaration">
    private val parkingApi = Retrofit.Builder()
            .baseUrl(Configuration.PARKING_API_ENDPOINT)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .client(httpClient)
            .build()
            .create(ParkingAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Gravitas API declaration">
    private val gravitasAPI = Retrofit.Builder()
            .baseUrl(Configuration.GRAVITAS_API_ENDPOINT)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .client(httpClient)
            .build()
            .create(GravitasAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="MCP API methods">
    fun getFloorPlans() : Observable<MutableList<FloorPlan>> {
        // Each wrapper runs the request on io and sends results to the main thread. retryWhen
        // re-subscribes upstream, so a retry repeats the request itself.
        return mcpApi.getFloorPlans()
                .map { it.floors }
                .map { it.floor }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }



    fun getCrazyAds(language: String): Observable<ArrayList<MCPCrazyAd>> {
        return mcpApi.getCrazyAds(language)
                .map { it.crazyAd }
                .map { it.data }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEventCalendar(language: String, landingSlidesOnly: Boolean = false) : Observable<MutableList<Event>> {
        return mcpApi.getEventCalendar(language)
                .map { it.events }
                .map { it.event }
                .map { events ->
                    if (landingSlidesOnly)
                        // Filtering produces a new list. Without the flag, the parsed list is
                        // returned as it is.
                        events.filter { it.isLandingSlide }.toMutableList()
                    else
                        events
                }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getShopCategories(language: String, allCategoryName: String?) : Observable<MutableList<ShopCategory>> {
        return mcpApi.getShopCategories(language)
                .map { it.shopCategories }
                .map { it.category }
                .map { categories ->
                    if (allCategoryName != null)
                        // When allCategoryName is given, an "all" entry is added at index 0, in
                        // place, to the parsed list. A null name leaves the list unchanged.
                        categories.add(0, ShopCategory(ShopCategory.CATEGORY_ALL, allCategoryName))
                    categories
                }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDiningCategories(language: String, allCategoryName: String?) : Observable<MutableList<ShopCategory>> {
        return mcpApi.getDiningCategories(language)
                .map { it.shopCategories }
                .map { it.category }
                .map { categories ->
                    if (allCategoryName != null)
                        categories.add(0, ShopCategory(ShopCategory.CATEGORY_ALL, allCategoryName))
                    categories
                }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllShops(language: String) : Observable<MutableList<Shop>> {
        return mcpApi.getAllShops(language)
                .map { it.shops }
                .map { it.shop }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllRestaurants(language: String) : Observable<MutableList<Shop>> {
        return mcpApi.getAllRestaurants(language)
                .map { it.restaurants }
                .map { it.restaurant }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCoupons(language: String) : Observable<MutableList<ECoupon>> {
        return mcpApi.getCoupons(language)
                .map { it.coupons }
                .map { it.coupon }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getParkingInfo(language: String) : Observable<ParkingCharge> {
        // Unlike the other MCP calls, parking info has no retry, so one failure goes straight to
        // the subscriber.
        return mcpApi.getParkingInfo(language)
                .map { it.hourlyCharge }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getFloorPlanSVG(svgPath: String) : Observable<String> {
        return mcpApi.getFloorPlanSVG(svgPath)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="In-app filter methods">
    fun filterShopByCategoryID(unfilteredShops: MutableList<Shop>?, catId: String) : MutableList<Shop> {
        val filteredShops = mutableListOf<Shop>()
        unfilteredShops?.let {
            // For CATEGORY_ALL the input list itself is returned, not a copy. A null input gives a
            // new empty list whatever catId is.
            if (catId == ShopCategory.CATEGORY_ALL)
                return it
            it.forEach {
                if (it.categoryId == catId)
                    filteredShops.add(it)
            }
        }
        return filteredShops
    }
    // </editor-fold>

    // <editor-fold desc="MCLAPI methods">
    fun getMovies(context: Context) : Observable<Movies> {
        // The token is generated on each call. Because retryWhen re-subscribes to the same
        // Retrofit observable, a retry reuses these argument values.
        return mclApi.getMovies(
                "YOUR_MCL_APP_ID",
                MCLTokenGenerator.getToken("YOUR_MCL_TOKEN_SECRET"),
                getUUID(context),
                getMCLAPIMajorVersion(context),
                getMCLAPISubVersion(context),
                "1",
                "002"
        )
                .map { it.movies }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getMovieDetail(context: Context, movieId: String) : Observable<MovieDetail> {
        return mclApi.getMovieDetail(
                "YOUR_MCL_APP_ID",
                MCLTokenGenerator.getToken("YOUR_MCL_TOKEN_SECRET"),
                getUUID(context),
                getMCLAPIMajorVersion(context),
                getMCLAPISubVersion(context),
                "1",
                movieId
        )
                .map { it.movie }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Gravitas methods">
    fun getParkingRecord(context: Context, octopusCardNo: String) : Observable<ParkingRecord> {
        // This uses the register-device retry policy, which never gives up, and it skips
        // GravitasResponseFilter. A null data fails on !! and is then retried again and again.
        return gravitasAPI.getParkingRecord(MCPApplication.currentLanguage, getUUID(context), octopusCardNo)
                .map { it.data!! }
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun registerDevice(context: Context, pushToken: String) : Observable<Boolean> {
        return gravitasAPI.registerDevice(
                MCPApplication.currentLanguage,
                getUUID(context),
                getAppVersionName(),
                "${Build.MODEL}",
                "Android",
                "${Build.VERSION.RELEASE}",
                pushToken)
                .map { it.isStatusOK }
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUnseenStickerCount(context: Context) : Observable<Int> {
        return gravitasAPI.getUnseenStickerCount(MCPApplication.currentLanguage, getUUID(context))
                .map(GravitasResponseFilter())
                .map { it.data!! }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getStickers(context: Context) : Observable<MutableList<Sticker>> {
        return gravitasAPI.getStickers(MCPApplication.currentLanguage, getUUID(context))
                .map(GravitasResponseFilter())
                .map { it.data!! }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun unlockSticker(context: Context, stickerId: Int, qrCode: String) : Observable<Boolean> {
        return gravitasAPI.unlockSticker(
                MCPApplication.currentLanguage,
                getUUID(context),
                "$stickerId",
                qrCode
        )
                .map(GravitasResponseFilter())
                .map { true }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getParkingVacancies(context: Context) : Observable<ParkingVacancies> {
        return gravitasAPI.getParkingVacancy(MCPApplication.currentLanguage, getUUID(context))
                .map(GravitasResponseFilter())
                .map { it.data!! }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getVRList(context: Context) : Observable<MutableList<VR>> {
        return gravitasAPI.getVRList(MCPApplication.currentLanguage, getUUID(context))
                .map(GravitasResponseFilter())
                .map { it.data!! }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLandingInfo(context: Context) : Observable<LandingInfo> {
        return gravitasAPI.getLandingInfo(MCPApplication.currentLanguage, getUUID(context))
                .map(GravitasResponseFilter())
                .map { it.data!! }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Beacon APIs">
    fun getAllBeacons(): Observable<List<BeaconDevice>> {
        // Up to 50 retries, 3 seconds apart, about 2.5 minutes at most before the error is passed
        // on.
        return beaconsApi.getAllBeaconDevices()
                .retryWhen(RetryWithDelay(50, 3000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun registerDeviceToBeacon(request: RegisterDeviceRequest): Observable<RegisterDeviceResponse> {
        return beaconsApi.registerDevice(request)
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun validateBeaconSession(context: Context, deviceId: String): Observable<Boolean> {
        val tokenHeader = "Bearer ${getBeaconToken(context)}"
        return beaconsApi.validateSession(tokenHeader, deviceId)
                .map { it.isValid }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBeaconMapUrl(context: Context) : Observable<String> {
        val tokenHeader = "Bearer ${getBeaconToken(context)}"
        return beaconsApi.getSettings(tokenHeader)
                .map { it.mapUrl }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun observableFromStoredResponse(storedResponse: String): Observable<MarketingContentResponse> {
        return Observable.fromCallable<MarketingContentResponse> {
            Gson().fromJson(storedResponse, MarketingContentResponse::class.java)
        }
    }

    fun getAllMarketingContent(context: Context) : Observable<List<MarketingContent>> {
        val allMarketingContentList = mutableListOf<MarketingContent>()
        val votingPollContent = arrayOf<String?>(null)
        val scanToClaimLuckyDrawContent = arrayOf<String?>(null)
        val scanToRedeemContent = arrayOf<String?>(null)
        val friendBirthdayGiftContent = arrayOf<String?>(null)

        return beaconsApi.getContentCategories()
                .map { response ->
                    response.contentMasters!!.forEach {
                        val access_id = it.accessId!!.access_id!!
                        if (access_id == votingPollContent[0])
                            // Each special category id is recorded the first time it is seen, so
                            // any later entry with the same id is skipped and never lands in the
                            // plain list.
                            return@forEach
                        if (access_id == scanToClaimLuckyDrawContent[0])
                            return@forEach
                        if (access_id == scanToRedeemContent[0])
                            return@forEach
                        if (access_id == friendBirthdayGiftContent[0])
                            return@forEach

                        // The voting, lucky-draw, redeem and birthday-gift categories are held
                        // back from the list here and rebuilt as local entries after the
                        // stamp-card step, so each one appears at most once and always after the
                        // server's own categories.
                        if (access_id == context.resources.getString(R.string.beacon_id_content_category_voting)) {
                            votingPollContent[0] = context.resources.getString(R.string.beacon_id_content_category_voting)
                        }
                        else if (access_id == context.resources.getString(R.string.beacon_id_content_category_scan_to_claim_lucky_draw)) {
                            scanToClaimLuckyDrawContent[0] = context.resources.getString(R.string.beacon_id_content_category_scan_to_claim_lucky_draw)
                        }
                        else if (access_id == context.resources.getString(R.string.beacon_id_content_category_scan_to_redeem))  {
                            scanToRedeemContent[0] = context.resources.getString(R.string.beacon_id_content_category_scan_to_redeem)
                        }
                        else if (access_id == context.resources.getString(R.string.beacon_id_content_category_friend_birthday_gift)) {
                            friendBirthdayGiftContent[0] = context.resources.getString(R.string.beacon_id_content_category_friend_birthday_gift)
                        }
                        else {
                            allMarketingContentList.add(it)
                        }
                    }
                    allMarketingContentList
                }
                .flatMap {
                    // This step works on allMarketingContentList, which the previous map filled
                    // and returned, so the lambda argument is not needed. The list is captured per
                    // call, so every subscription, including a retry, adds to the same list again.
                    var stampCardContent: MarketingContent? = null
                    val mutatedList = allMarketingContentList.toMutableList()
                    // Every item's quest count is reset to 0 before the stamp card is looked up,
                    // so only the stamp card can end up with a non-zero count.
                    mutatedList.forEach {
                        it.stampCardQuestCount = 0
                        val access_id = it.accessId!!.access_id!!
                        if (access_id == context.resources.getString(R.string.beacon_id_content_category_stamp_card)) {
                            stampCardContent = it
                            // return@forEach only skips to the next item, so if several items
                            // share the stamp-card id, the last one wins.
                            return@forEach
                        }
                    }
                    val contentWithStampCard = if (stampCardContent != null) {
                        // The stamp card is taken out first and added back at the end only when
                        // the quest response has questMasters. If there are none, it drops out of
                        // the result.
                        mutatedList.remove(stampCardContent!!)
                        var questResponse = MockDataBuilder.buildBeaconStampCardMockResponse()
                        // Outside production the quest data comes from the built-in mock response.
                        // In production it is the string resource R.string.empty, passed to Gson.
                        if (BuildConfig.BEACON_API_ENVIRONMENT == BeaconAPIEnvironments.Production) {
                            questResponse = context.resources.getString(R.string.empty)
                        }
                        // fromCallable defers parsing until subscription, so a parse error reaches
                        // the subscriber as onError and goes through the same retryWhen as the
                        // network call.
                        observableFromStoredResponse(questResponse)
                                .map {
                                    if (it.questMasters != null) {
                                        var count = 0
                                        // Only quests that are not redeemed count. For example,
                                        // four quests with one redeemed give a stampCardQuestCount
                                        // of 3.
                                        it.questMasters.forEach { count += if (it.isRedeemed) 0 else 1 }
                                        stampCardContent!!.stampCardQuestCount = count
                                        mutatedList.add(stampCardContent!!)
                                    }
                                    mutatedList
                                }
                    }
                    else {
                        Observable.just(mutatedList)
                    }
                    // The local categories are appended in a fixed order after the server items:
                    // voting, lucky draw, redeem, then birthday gift. Each is added only if its id
                    // was seen in the response.
                    contentWithStampCard.map<List<MarketingContent>> { allContent ->
                        votingPollContent[0]?.let {
                            val votingPollMarketingContent = MarketingContent().also {
                                val contentMasters = ContentMasters()
                                contentMasters.accessId = AccessId(context.resources.getString(R.string.beacon_id_content_category_voting))
                                contentMasters.contentAudios = emptyList()
                                contentMasters.contentImages = emptyList()
                                contentMasters.contentLocs = emptyList()
                                contentMasters.contentMaterials = emptyList()
                                contentMasters.contentTitles = mutableListOf(
                                        ContentTitles("zh-Hant", context.resources.getString(R.string.beacon_hk_name_content_category_voting)),
                                        ContentTitles("zh-Hans", context.resources.getString(R.string.beacon_cn_name_content_category_voting)),
                                        ContentTitles("en-US", context.resources.getString(R.string.beacon_name_content_category_voting))
                                )
                                it.contentMaster = contentMasters
                            }
                            allContent.add(votingPollMarketingContent)
                        }
                        scanToClaimLuckyDrawContent[0]?.let {
                            val scanToClaimMarketingContent = MarketingContent().also {
                                val contentMasters = ContentMasters()
                                contentMasters.accessId = AccessId(context.resources.getString(R.string.beacon_id_content_category_scan_to_claim_lucky_draw))
                                contentMasters.contentAudios = emptyList()
                                contentMasters.contentImages = emptyList()
                                contentMasters.contentLocs = emptyList()
                                // This list is mutable, unlike those of the voting and redeem
                                // entries, because default-beacon data may be added to it below.
                                contentMasters.contentMaterials = mutableListOf()
                                contentMasters.contentTitles = mutableListOf(
                                        ContentTitles("zh-Hant", context.resources.getString(R.string.beacon_hk_name_content_category_scan_to_claim_lucky_draw)),
                                        ContentTitles("zh-Hans", context.resources.getString(R.string.beacon_cn_name_content_category_scan_to_claim_lucky_draw)),
                                        ContentTitles("en-US", context.resources.getString(R.string.beacon_name_content_category_scan_to_claim_lucky_draw))
                                )
                                // Set the material count directly
                                // Since there is no actual content beacon items, only try to get it for the default beacon
                                Beacon.getDefaultBeacon()?.let { beacon ->
                                    contentMasters.contentMaterials!!.add(ContentMaterials(ContentMetadata(
                                            "",
                                            "",
                                            ScanToClaimLuckyDrawData().also {
                                                it.claimWindowClosed = beacon.isScanToClaimWindowClosed
                                                it.claimed = beacon.isScanToClaimSessionActivated
                                                // Both result codes take the same beacon.uploaded
                                                // value.
                                                it.luckyDrawResultCode = beacon.uploaded
                                                it.unluckyDrawResultCode = beacon.uploaded
                                                it.claimsRemaining = beacon.scanToClaimDailyMaterialAvailableCount
                                            }
                                    )))
                                }
                                it.contentMaster = contentMasters
                            }
                            allContent.add(scanToClaimMarketingContent)
                        }
                        scanToRedeemContent[0]?.let {
                            val scanToRedeemMarketingContent = MarketingContent().also {
                                val contentMasters = ContentMasters()
                                contentMasters.accessId = AccessId(context.resources.getString(R.string.beacon_id_content_category_scan_to_redeem))
                                contentMasters.contentAudios = emptyList()
                                contentMasters.contentImages = emptyList()
                                contentMasters.contentLocs = emptyList()
                                contentMasters.contentMaterials = emptyList()
                                contentMasters.contentTitles = mutableListOf(
                                        ContentTitles("zh-Hant", context.resources.getString(R.string.beacon_hk_name_content_category_scan_to_redeem)),
                                        ContentTitles("zh-Hans", context.resources.getString(R.string.beacon_cn_name_content_category_scan_to_redeem)),
                                        ContentTitles("en-US", context.resources.getString(R.string.beacon_name_content_category_scan_to_redeem))
                                )
                                it.contentMaster = contentMasters
                            }
                            allContent.add(scanToRedeemMarketingContent)
                        }
                        friendBirthdayGiftContent[0]?.let {
                            val friendBirthdayGiftContent = MarketingContent().also {
                                val contentMasters = ContentMasters()
                                contentMasters.accessId = AccessId(context.resources.getString(R.string.beacon_id_content_category_friend_birthday_gift))
                                contentMasters.contentAudios = emptyList()
                                contentMasters.contentImages = emptyList()
                                contentMasters.contentLocs = emptyList()
                                // This list is mutable so the default beacon's counts can be
                                // appended below.
                                contentMasters.contentMaterials = mutableListOf()
                                contentMasters.contentTitles = mutableListOf(
                                        ContentTitles("zh-Hant", context.resources.getString(R.string.beacon_hk_name_content_category_friend_birthday_gift)),
                                        ContentTitles("zh-Hans", context.resources.getString(R.string.beacon_cn_name_content_category_friend_birthday_gift)),
                                        ContentTitles("en-US", context.resources.getString(R.string.beacon_name_content_category_friend_birthday_gift))
                                )
                                // Set the material count directly
                                // Since there is no actual content beacon items, only try to get it for the default beacon
                                Beacon.getDefaultBeacon()?.let { beacon ->
                                    contentMasters.contentMaterials!!.add(ContentMaterials(ContentMetadata(
                                            "",
                                            "",
                                            FriendBirthdayGiftData().also {
                                                it.givenCount = beacon.friendBirthdayGiftGivenCount
                                                it.recordCount = beacon.friendBirthdayGiftInputCount
                                            }
                                    )))
                                }
                                it.contentMaster = contentMasters
                            }
                            allContent.add(friendBirthdayGiftContent)
                        }
                        allContent
                    }
                }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBeaconTransactions(context: Context, contentIds: List<String>): Observable<List<BeaconContentTransaction>> {
        // The ids go to the server as one JSON array string, for example ["a","b"].
        val jsonArray = Gson().toJson(contentIds)
        return beaconsApi.getTransactionRecords("Bearer ${getBeaconToken(context)}", jsonArray)
                .map { it.transactions }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllBeaconTransactions(context: Context): Observable<List<BeaconContentTransaction>> {
        // Duplicate content ids are dropped in first-seen order before they are sent as a JSON
        // array. Checking with contains makes this quadratic in the number of items.
        val uniqueContentIds = mutableListOf<String>()
        MCPBeaconManager.getDisplayableItems().forEach {
            if (!uniqueContentIds.contains(it.contentId))
                uniqueContentIds.add(it.contentId)
        }
        return getBeaconTransactions(context, uniqueContentIds)
    }

    fun getBeaconTransaction(context: Context, contentId: String) : Observable<List<BeaconContentTransaction>> {
        return getBeaconTransactions(context, mutableListOf(contentId))
    }

    // Builds displayable items from the marketing content and attaches each item's latest transaction id
    fun getAllDisplayableBeaconItemsWithTransactions(context: Context): Observable<List<DisplayableBeaconItem>> {
        // This list is created once per call and captured by the lambdas, so a retry adds every
        // item again to the same list.
        val displayableItems: MutableList<DisplayableBeaconItem> = mutableListOf()
        return getAllMarketingContent(context)

                .flatMap { marketingContent ->
                    marketingContent.forEach {
                        // contentId and subContentMasters are force-unwrapped, so one entry
                        // without them fails the whole stream. The locally built categories never
                        // set contentId.
                        val contentId = it.contentMaster!!.contentId!!
                        // With no sub-contents the content id is used as the sub id. Otherwise the
                        // first sub-content's id is used.
                        val subId = if (it.contentMaster!!.subContentMasters!!.isEmpty())
                            contentId
                        else
                            it.contentMaster!!.subContentMasters!![0].subContentId!!
                        displayableItems.add(DisplayableBeaconItem(
                                it.contentMaster!!.contentId!!,
                                subId,
                                it.contentMaster!!.accessId!!.description_en!!,
                                it.contentMaster!!.contentLocs!!.size,
                                null,
                                null
                        ))
                    }

                    // No items means no transaction request at all. An empty list is emitted so
                    // the next step still runs.
                    if (displayableItems.isEmpty())
                        Observable.just(emptyList<BeaconContentTransaction>())
                    else
                        getAllBeaconTransactions(context)
                }
                .map<List<DisplayableBeaconItem>> {
                    if (displayableItems.isNotEmpty()) {
                        displayableItems.forEach { item ->
                            val filteredTransaction = it.filter { r -> r.contentId == item.contentId }.sortedWith(compareByDescending { t -> t.sysStartTimestamp })
                            if (!filteredTransaction.isNullOrEmpty())
                                item.transactionId = filteredTransaction[0].transactionId
                        }
                    }
                    displayableItems
                }
                .retryWhen(RetryWithDelay(50, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun activateBeaconSubContent(context: Context, subContentId: String, beaconId: String) : Observable<String> {
        val request = BeaconTransactionRequest(
                subContentId,
                beaconId = beaconId
        )
        // The beacon calls build the Bearer header when the call is made, so a token refreshed
        // later is not picked up by a retry.
        return beaconsApi.doTransaction("Bearer ${getBeaconToken(context)}", request)
                .map { it.transactionId }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun collectStamp(context: Context, subContentId: String) : Observable<String> {
        val request = BeaconTransactionRequest(
                subContentId
        )
        return beaconsApi.doTransaction("Bearer ${getBeaconToken(context)}", request)
                .map { it.transactionId }
                .retryWhen(RetryWithDelay(100, 3000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun redeemBeaconItem(context: Context, contentId: String, redeemCode: String) : Observable<Boolean> {
        val request = BeaconTransactionRequest(
                contentId,
                redeemCode = redeemCode
        )
        return beaconsApi.doTransaction("Bearer ${getBeaconToken(context)}", request)
                .map { true }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllCrazyAds(context: Context) : Observable<ArrayList<MCPCrazyAd>> {
        // getCrazyAds already retries and switches threads, so these retries and scheduler calls
        // are added on top of it.
        return  getCrazyAds(MCPApplication.currentLanguage)
                .map { it }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Custom Rx exceptions">
    class APIException : Exception {
        constructor() {}
        /**
         * A null message is replaced by a fixed placeholder, so getMessage is never null for these
         * constructors.
         */
        constructor(message: String?) : super(message ?: "error message is null")
        constructor(message: String?, cause: Throwable) : super(message ?: "error message is null", cause)
        constructor(cause: Throwable) : super(cause)
    }

    class ClubGiftResponseException : Exception() {}
    class NullResponseException : Exception() {}
    class LoggedInInAnotherDeviceException : Exception {
        constructor() {}
        constructor(message: String?) : super(message ?: "error message is null")
    }
    class ForceUpdateException : Exception {
        var alert: RegisterDeviceAlert? = null
        constructor() {}
        /**
         * The exception message comes from the alert content and the alert is kept, so the handler
         * can show it.
         */
        constructor(alert: RegisterDeviceAlert?) : super(alert?.content ?: "error message is null") {
            this.alert = alert
        }
    }

    class BeaconAPIException : Exception {
        var errorCode: Int = 0
        constructor(errorCode: Int) {
            this.errorCode = errorCode
        }
        companion object {
            /**
             * These are the numeric codes compared against beacon transaction errors.
             */
            const val OUTDATED = 4097
            const val BEACON_MISMATCH = 264
            const val ITEM_NO_EXIST = 257
            const val NO_ACTIVATION_QUOTA_DAILY = 4098
            const val NO_REPEATED_TRANSACTION = 260
            const val NO_ACTIVATION_QUOTA_USER = 4100
            const val INSUFFICIENT_STAMPS_USER = 258
            const val NOT_ACTIVATED = 4128
            const val NO_REDEMPTION_QUOTA_ALL = 4104
            const val REDEMPTION_CODE_MISMATCH = 4112
        }
    }
    // </editor-fold>

    // <editor-fold desc="Common Rx mappers">
    class GravitasResponseFilter<R> : Function<GravitasResponse<R>, GravitasResponse<R>> {
        override fun apply(t: GravitasResponse<R>): GravitasResponse<R> {
            // A non-OK status becomes an APIException carrying the server's message, so later
            // steps can assume data belongs to a successful response.
            if (!t.isStatusOK)
                throw APIManager.APIException(t.errorMessage)
            return t
        }
    }

    class ClubResponseFilter<R> : Function<ClubResponse<R>, ClubResponse<R>> {
        override fun apply(t: ClubResponse<R>): ClubResponse<R> {
            // !t.success == true throws when success is false. If success is a nullable Boolean, a
            // null value does not throw.
            if (!t.success == true)
                throw APIManager.APIException(t.message)
            return t
        }
    }

    class GravitasCheckLoginMapper : Function<GravitasResponse<CheckLoginStatusResponse>, Boolean> {
        override fun apply(t: GravitasResponse<CheckLoginStatusResponse>): Boolean {
            if (!t.isStatusOK)
                throw APIManager.APIException(t.errorMessage)
            // A missing payload or isLogin false is treated as a login on another device, which is
            // a different exception from a failed status.
            if (t.data == null || !t.data.isLogin)
                throw APIManager.LoggedInInAnotherDeviceException(t.errorMessage)
            return true
        }
    }
    // </editor-fold>
}
