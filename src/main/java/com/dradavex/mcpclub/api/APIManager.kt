/*
 * Wraps five Retrofit services, each built from a Configuration endpoint, behind one object whose
 * methods mostly return RxJava Observables. Most methods follow the same path: the Retrofit call,
 * then mapper objects that parse, check, cache or filter the body, then retryWhen with a
 * RetryWithDelay policy, then subscribeOn the io scheduler and observeOn the Android main thread.
 * In most chains the mappers sit before retryWhen, so an exception thrown by a mapper is retried
 * like a network failure. The public latest* fields are mutable caches shared with the rest of the
 * app. The nested classes are the error types and the checks the chains throw and apply.
 */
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

    /**
     * This value is applied only as the OkHttp connect timeout below, so read and write timeouts
     * keep OkHttp's defaults.
     */
    private const val DEFAULT_TIMEOUT = 30000 // ms
    /**
     * This is the default policy passed to RetryWithDelay, a count of 1 and a 2000 ms interval,
     * and most chains below use it.
     */
    private const val DEFAULT_RETRY_COUNT = 1
    private const val DEFAULT_RETRY_INTERVAL = 2000 // ms
    /**
     * The register-device policy pairs a count of Int.MAX_VALUE with a 5000 ms interval.
     * registerDevice, registerDeviceToBeacon and getParkingRecord use it.
     */
    private const val REGISTER_DEVICE_RETRY_COUNT = Int.MAX_VALUE
    private const val REGISTER_DEVICE_RETRY_INTERVAL = 5000 // ms


    // <editor-fold desc="Local cache">
    var latestFloorPlans: List<FloorPlan>? = null
    /**
     * These two start as empty lists rather than null, so readers can iterate them without a null
     * check. The nullable caches around them stay null until something assigns them.
     */
    var latestShoppingCategories: List<ShopCategory> = mutableListOf()
    var latestDiningCategories: List<ShopCategory> = mutableListOf()
    var latestEvents: List<Event>? = null
    var latestShops: List<Shop>? = null
    var latestCoupons: List<ECoupon>? = null
    var latestRestaurants: List<Shop>? = null
    // </editor-fold>

    // <editor-fold desc="Shared API basic properties">
    // Request and response bodies (including auth headers) are only logged in debug builds
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(
            if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

    /**
     * The movie, beacon, parking and Gravitas services share this one client, so they share its
     * connection pool, the logging interceptor and the connect timeout.
     */
    private val httpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .build()

    /**
     * All five builders reuse this one call adapter instance, which lets the service methods
     * return Observable.
     */
    private val rxJavaFactory = RxJava2CallAdapterFactory.create()
    // </editor-fold>

    // <editor-fold desc="MCP API declaration"
    private val mcpApi = Retrofit.Builder()
            .baseUrl(Configuration.MCP_API_ENDPOINT)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .build()
            .create(MCPAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Movie API declaration">
    private val mclApi = Retrofit.Builder()
            .baseUrl(Configuration.MCL_API_ENDPOINT)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(rxJavaFactory)
            .client(httpClient)
            .build()
            .create(MCLAPI::class.java)
    // </editor-fold>

    // <editor-fold desc="Beacon API declaration">
    internal val beaconsApi = Retrofit.Builder()
            .baseUrl(Configuration.BEACON_API_ENDPOINT)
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
    fun getFloorPlans() : Observable<List<FloorPlan>> {
        // Both mappers run on the io scheduler, because subscribeOn moves the whole upstream there
        // and observeOn switches threads only for the subscriber. A parse error thrown here
        // reaches retryWhen, which resubscribes to the whole chain and so sends the request again.
        return mcpApi.getFloorPlans()
                .map(FloorPlansParser)
                .map(FloorPlansCacher)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * CrazyAdsFilter runs on the parsed list before the result reaches the main thread.
     * getAllCrazyAds below wraps this whole chain, retry and schedulers included.
     */
    fun getCrazyAds(language: String): Observable<ArrayList<MCPCrazyAd>> {
        return mcpApi.getCrazyAds(language)
                .map(CrazyAdsParser)
                .map(CrazyAdsFilter)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * When landingSlidesOnly is left false, EventCalendarLandingFilter is still applied, but it
     * receives false. The current-events filter always runs first, so the landing filter only sees
     * events that passed it. The explicit List<Event> type on the second map fixes the element
     * type for the next step.
     */
    fun getEventCalendar(language: String, landingSlidesOnly: Boolean = false) : Observable<List<Event>> {
        return mcpApi.getEventCalendar(language)
                .map(EventCalendarParser)
                .map<List<Event>>(EventCalendarFilterCurrent)
                .map(EventCalendarLandingFilter(landingSlidesOnly))
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The cacher runs before ShopCategoriesWithAll, so it sees the parsed list before
     * allCategoryName is applied. allCategoryName may be null and is handed to that mapper as it
     * is.
     */
    fun getShopCategories(language: String, allCategoryName: String?) : Observable<List<ShopCategory>> {
        return mcpApi.getShopCategories(language)
                .map(ShopCategoriesParser)
                .map(ShopCategoriesCacher)
                .map(ShopCategoriesWithAll(allCategoryName))
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This method takes the same three steps as getShopCategories, but over the dining endpoint
     * with its own parser, cacher and all-category mapper.
     */
    fun getDiningCategories(language: String, allCategoryName: String?) : Observable<List<ShopCategory>> {
        return mcpApi.getDiningCategories(language)
                .map(DiningCategoriesParser)
                .map(DiningCategoriesCacher)
                .map(DiningCategoriesWithAll(allCategoryName))
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllShops(language: String) : Observable<List<Shop>> {
        return mcpApi.getAllShops(language)
                .map(ShopListParser)
                .map(ShopListCacher)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This mirrors getAllShops for restaurants, using its own parser and cacher.
     */
    fun getAllRestaurants(language: String) : Observable<List<Shop>> {
        return mcpApi.getAllRestaurants(language)
                .map(RestaurantListParser)
                .map(RestaurantListCacher)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Coupons are parsed and passed through CouponsCacher before the retry step, so a parse
     * failure is retried under the default policy.
     */
    fun getCoupons(language: String) : Observable<List<ECoupon>> {
        return mcpApi.getCoupons(language)
                .map(CouponListParser)
                .map(CouponsCacher)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the methods around it, this chain has no retryWhen, so a single network or parse
     * failure goes straight to onError.
     */
    fun getParkingInfo(language: String) : Observable<ParkingCharge> {
        return mcpApi.getParkingInfo(language)
                .map(ParkingInfoParser)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Configuration.serverUrl turns the path into the URL before the call. mcpApi uses the scalars
     * converter, so the SVG body arrives as a String and is emitted unparsed.
     */
    fun getFloorPlanSVG(svgPath: String) : Observable<String> {
        return mcpApi.getFloorPlanSVG(Configuration.serverUrl(svgPath))
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="In-app filter methods">
    fun filterShopByCategoryID(unfilteredShops: List<Shop>?, catId: String) : List<Shop> {
        // Null input yields this empty list. For CATEGORY_ALL the method returns the caller's list
        // itself, not a copy. Otherwise it copies the matches in their original order: shops A
        // (cat "1"), B (cat "2") and C (cat "1") with catId "1" give [A, C].
        val filteredShops = mutableListOf<Shop>()
        unfilteredShops?.let {
            // The all-category check sits inside let, so a null list with CATEGORY_ALL still
            // returns an empty list rather than null.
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
        // The token and the device fields are evaluated when getMovies is called, not on
        // subscription, so every retry of this Observable resends the same token. Language and
        // cinema come from Configuration constants, not from the app's current language.
        // MoviesChecker runs on the io scheduler, before the retry step.
        return mclApi.getMovies(
                "YOUR_MCL_APP_ID",
                MCLTokenGenerator.getToken("YOUR_MCL_TOKEN_SECRET"),
                context.getUUID(),
                context.getMCLAPIMajorVersion(),
                context.getMCLAPISubVersion(),
                Configuration.MCL_LANGUAGE_CHINESE,
                Configuration.MCL_CINEMA_ID_OF_TKO
        )
                .map(MoviesChecker)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getMovieDetail(context: Context, movieId: String) : Observable<MovieDetail> {
        // This call takes the same app id, token and device fields as getMovies, with the movie id
        // in place of the cinema id. The token is again generated once per call, so retries reuse
        // it.
        return mclApi.getMovieDetail(
                "YOUR_MCL_APP_ID",
                MCLTokenGenerator.getToken("YOUR_MCL_TOKEN_SECRET"),
                context.getUUID(),
                context.getMCLAPIMajorVersion(),
                context.getMCLAPISubVersion(),
                Configuration.MCL_LANGUAGE_CHINESE,
                movieId
        )
                .map(MovieDetailChecker)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Gravitas methods">
    fun getParkingRecord(context: Context, octopusCardNo: String) : Observable<ParkingRecord> {
        // This uses the register-device retry policy, which never gives up, and it skips
        // GravitasResponseFilter. A null data gives an empty ParkingRecord.
        return gravitasAPI.getParkingRecord(MCPApplication.currentLanguage, context.getUUID(), octopusCardNo)
                .map(ParkingRecordExtractor)
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The request carries the language, device UUID, app version, device model, the literal
     * platform "Android", the OS release and the push token. RegisterDeviceMapper turns the
     * response into a Boolean. Any failure, including one the mapper throws, goes to the
     * register-device policy: a 5000 ms interval under a count of Int.MAX_VALUE.
     */
    fun registerDevice(context: Context, pushToken: String) : Observable<Boolean> {
        return gravitasAPI.registerDevice(
                MCPApplication.currentLanguage,
                context.getUUID(),
                getAppVersionName(),
                "${Build.MODEL}",
                "Android",
                "${Build.VERSION.RELEASE}",
                pushToken)
                .map(RegisterDeviceMapper())
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * GravitasResponseFilter runs first, so a non-OK status becomes an APIException with the
     * server's error message before UnseenStickerCountMapper sees the data. That exception is then
     * retried under the default policy.
     */
    fun getUnseenStickerCount(context: Context) : Observable<Int> {
        return gravitasAPI.getUnseenStickerCount(MCPApplication.currentLanguage, context.getUUID())
                .map(GravitasResponseFilter())
                .map(UnseenStickerCountMapper())
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This uses the same filter-then-extract order as getUnseenStickerCount, so StickersExtractor
     * only receives responses whose status is OK.
     */
    fun getStickers(context: Context) : Observable<List<Sticker>> {
        return gravitasAPI.getStickers(MCPApplication.currentLanguage, context.getUUID())
                .map(GravitasResponseFilter())
                .map(StickersExtractor)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The numeric sticker id is sent as its decimal string, so 42 becomes "42". A rejected unlock
     * surfaces as an APIException from the filter and is retried under the default policy, just
     * like a network error.
     */
    fun unlockSticker(context: Context, stickerId: Int, qrCode: String) : Observable<Boolean> {
        return gravitasAPI.unlockSticker(
                MCPApplication.currentLanguage,
                context.getUUID(),
                "$stickerId",
                qrCode
        )
                .map(GravitasResponseFilter())
                .map(UnlockStickerMapper())
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Responses pass the status filter before ParkingVacanciesExtractor, whereas getParkingRecord
     * extracts its data without that filter.
     */
    fun getParkingVacancies(context: Context) : Observable<ParkingVacancies> {
        return gravitasAPI.getParkingVacancy(MCPApplication.currentLanguage, context.getUUID())
                .map(GravitasResponseFilter())
                .map(ParkingVacanciesExtractor)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The status filter runs first, then VRListMapper, and each call creates a fresh instance of
     * both.
     */
    fun getVRList(context: Context) : Observable<List<VR>> {
        return gravitasAPI.getVRList(MCPApplication.currentLanguage, context.getUUID())
                .map(GravitasResponseFilter())
                .map(VRListMapper())
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The status filter runs first, then LandingInfoExtractor. As with the other Gravitas reads,
     * the language is read from MCPApplication.currentLanguage when the method is called.
     */
    fun getLandingInfo(context: Context) : Observable<LandingInfo> {
        return gravitasAPI.getLandingInfo(MCPApplication.currentLanguage, context.getUUID())
                .map(GravitasResponseFilter())
                .map(LandingInfoExtractor)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Beacon APIs">
    fun getAllBeacons(): Observable<List<BeaconDevice>> {
        // The beacon list is emitted as Retrofit decodes it, with no mapper. Failures go to
        // RetryWithDelay with a count of 50 and a 3000 ms interval.
        return beaconsApi.getAllBeaconDevices()
                .retryWhen(RetryWithDelay(50, 3000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun registerDeviceToBeacon(request: RegisterDeviceRequest): Observable<RegisterDeviceResponse> {
        // The response is emitted unmapped, under the register-device retry policy.
        return beaconsApi.registerDevice(request)
                .retryWhen(RetryWithDelay(REGISTER_DEVICE_RETRY_COUNT, REGISTER_DEVICE_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun validateBeaconSession(context: Context, deviceId: String): Observable<Boolean> {
        // The header is built from the stored beacon token when this method is called. A retry
        // therefore resends that same token, even if a newer one is stored in the meantime.
        val tokenHeader = "Bearer ${context.getBeaconToken()}"
        // BeaconSessionValidator reduces the session response to a Boolean.
        return beaconsApi.validateSession(tokenHeader, deviceId)
                .map(BeaconSessionValidator())
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBeaconMapUrl(context: Context) : Observable<String> {
        // This uses the same Bearer header, built at call time, as validateBeaconSession.
        // BeaconMapUrlExtractor reduces the settings response to the emitted String.
        val tokenHeader = "Bearer ${context.getBeaconToken()}"
        return beaconsApi.getSettings(tokenHeader)
                .map(BeaconMapUrlExtractor)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    internal fun observableFromStoredResponse(storedResponse: String): Observable<MarketingContentResponse> {
        // fromCallable runs the callable only when the Observable is subscribed, and once per
        // subscription, and any exception it throws reaches the subscriber as onError. No
        // scheduler is set, so the work runs on the subscribing thread.
        return Observable.fromCallable<MarketingContentResponse>(StoredResponseCallable(storedResponse))
    }

    fun getAllMarketingContent(context: Context) : Observable<List<MarketingContent>> {
        // The router fills the streams and dates that the combiner then reads, so both get fresh
        // ones on every subscription, a retry included.
        return Observable.defer {
            // These one-element arrays let the router and the combiner share a changeable String?
            // slot by reference, and each slot starts as null. For each categories response, map
            // runs before flatMap, so the combiner only reads the slots after the router has
            // handled that response.
            val streams = ArrayList<Observable<MarketingContentResponse>>()
            val couponLastModifiedDate = arrayOf<String?>(null)
            val stampLastModifiedDate = arrayOf<String?>(null)
            val beaconMessageLastModifiedDate = arrayOf<String?>(null)
            val promoMessageLastModifiedDate = arrayOf<String?>(null)
            // The categories request is the only network call made directly here; the combiner's
            // flatMap builds on the streams the router collected.
            beaconsApi.getContentCategories()
                    .map(MarketingCategoryStreamRouter(couponLastModifiedDate, context, streams,
                            stampLastModifiedDate, beaconMessageLastModifiedDate, promoMessageLastModifiedDate))
                    .flatMap(MarketingContentsCombiner(streams, context, couponLastModifiedDate,
                            stampLastModifiedDate, beaconMessageLastModifiedDate, promoMessageLastModifiedDate))
        }
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The updater map sits after retryWhen, so a failure inside it is not retried.
     */
    fun getBeaconTransactions(context: Context, contentIds: List<String>): Observable<List<BeaconContentTransaction>> {
        // Gson serialises the ids into one JSON array string, so the ids a and b are sent as the
        // text ["a","b"] in a single parameter, and an empty list becomes [].
        val jsonArray = Gson().toJson(contentIds)
        // The manager's transactions are updated on the main thread, where the screens read them.
        return beaconsApi.getTransactionRecords("Bearer ${context.getBeaconToken()}", jsonArray)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BeaconTransactionsUpdater)
    }

    fun getAllBeaconTransactions(context: Context): Observable<List<BeaconContentTransaction>> {
        // Duplicates are dropped while first-seen order is kept, so items with content ids x, y, x
        // give [x, y]. The ids are read from MCPBeaconManager.displayableItems at call time; if
        // that list is empty, an empty array is sent.
        val uniqueContentIds = mutableListOf<String>()
        MCPBeaconManager.displayableItems.forEach {
            if (!uniqueContentIds.contains(it.contentId))
                uniqueContentIds.add(it.contentId)
        }
        return getBeaconTransactions(context, uniqueContentIds)
    }

    fun getBeaconTransaction(context: Context, contentId: String) : Observable<List<BeaconContentTransaction>> {
        // A single id is wrapped in a list so that one content goes through the same batch path,
        // updater included.
        return getBeaconTransactions(context, mutableListOf(contentId))
    }

    // Builds displayable items from the marketing content and fetches the transactions of their contents
    fun getAllDisplayableBeaconItemsWithTransactions(context: Context): Observable<List<DisplayableBeaconItem>> {
        // The fetcher fills this list and the collector reads it, so each subscription, a retry
        // included, starts with an empty one.
        return Observable.defer {
            val displayableItems = ArrayList<DisplayableBeaconItem>()
            // getAllMarketingContent brings its own default retry and main-thread observeOn, so
            // the fetcher and the collector run on the main thread. The outer policy (count 50,
            // 2000 ms) wraps that inner retry, so the two policies compound.
            getAllMarketingContent(context)
                    .flatMap(BeaconItemsAndTransactionsFetcher(displayableItems, context))
                    .map(DisplayableBeaconItemsCollector(displayableItems))
        }
                .retryWhen(RetryWithDelay(50, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun activateBeaconSubContent(context: Context, subContentId: String, beaconId: String) : Observable<String?> {
        // The beaconId argument is named here, and the request's other fields keep their defaults.
        val request = BeaconTransactionRequest(
                subContentId,
                beaconId = beaconId
        )
        // The token header is read when this method is called. ActivateBeaconSubContentMapper
        // reduces the response to a nullable String.
        return beaconsApi.doTransaction("Bearer ${context.getBeaconToken()}", request)
                .map(ActivateBeaconSubContentMapper)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun collectStamp(context: Context, subContentId: String) : Observable<String?> {
        // Collecting a stamp sends only the sub-content id, and the other request fields keep
        // their defaults.
        val request = BeaconTransactionRequest(
                subContentId
        )
        // Stamp collection has its own policy, a count of 100 at 3000 ms, far above the default
        // count of 1. The mapper's result is a nullable String.
        return beaconsApi.doTransaction("Bearer ${context.getBeaconToken()}", request)
                .map(CollectStampContentIdMapper)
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
        // BeaconRedeemMapper turns the response into a Boolean. The request and its token header
        // are built once per call, so retries resend them unchanged.
        return beaconsApi.doTransaction("Bearer ${context.getBeaconToken()}", request)
                .map(BeaconRedeemMapper())
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllCrazyAds(context: Context) : Observable<ArrayList<MCPCrazyAd>> {
        // getCrazyAds already applies its own retry and schedulers and delivers on the main
        // thread, so CrazyAdsPassthrough runs on the main thread. The outer retry resubscribes to
        // the inner chain, inner retry included, so the two policies compound. The language is
        // read from MCPApplication at call time.
        return  getCrazyAds(MCPApplication.currentLanguage)
                .map(CrazyAdsPassthrough)
                .retryWhen(RetryWithDelay(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // </editor-fold>

    // <editor-fold desc="Custom Rx exceptions">
    class APIException : Exception {
        /**
         * The no-argument form leaves the message null. The String forms replace a null message
         * with the fixed text "error message is null".
         */
        constructor() {}
        constructor(message: String?) : super(message ?: "error message is null")
        constructor(message: String?, cause: Throwable) : super(message ?: "error message is null", cause)
        /**
         * When only a cause is passed, Throwable takes the message from the cause's toString.
         */
        constructor(cause: Throwable) : super(cause)
    }

    /**
     * These carry no message or data, so callers tell them apart by type alone.
     */
    class ClubGiftResponseException : Exception() {}
    class NullResponseException : Exception() {}
    /**
     * GravitasCheckLoginMapper throws this with the server's error message; when that message is
     * null, the fixed text is used instead.
     */
    class LoggedInInAnotherDeviceException : Exception {
        constructor() {}
        constructor(message: String?) : super(message ?: "error message is null")
    }
    class ForceUpdateException : Exception {
        /**
         * The alert is kept for whoever catches the exception. Its content becomes the message, or
         * the fixed text when the alert or its content is null.
         */
        var alert: RegisterDeviceAlert? = null
        constructor() {}
        constructor(alert: RegisterDeviceAlert?) : super(alert?.content ?: "error message is null") {
            this.alert = alert
        }
    }

    class BeaconAPIException : Exception {
        /**
         * The only constructor sets this numeric result code and leaves the message null.
         */
        var errorCode: Int = 0
        constructor(errorCode: Int) {
            this.errorCode = errorCode
        }
        /**
         * These are the named codes that handlers compare errorCode with. Any other code is
         * carried as it is.
         */
        companion object {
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
        /**
         * The same response passes through when isStatusOK is true. Otherwise the APIException
         * thrown here becomes the chain's onError, which a retryWhen placed after this mapper will
         * retry.
         */
        override fun apply(t: GravitasResponse<R>): GravitasResponse<R> {
            if (!t.isStatusOK())
                throw APIManager.APIException(t.errorMessage)
            return t
        }
    }

    /**
     * This is the Club counterpart of GravitasResponseFilter, keyed on the success flag and
     * message instead of isStatusOK and errorMessage.
     */
    class ClubResponseFilter<R> : Function<ClubResponse<R>, ClubResponse<R>> {
        override fun apply(t: ClubResponse<R>): ClubResponse<R> {
            // An unsuccessful response becomes an error with the server's message.
            if (!t.success)
                throw APIManager.APIException(t.message)
            return t
        }
    }

    class GravitasCheckLoginMapper : Function<GravitasResponse<CheckLoginStatusResponse>, Boolean> {
        /**
         * The status is checked before the login state, so a failed call gives APIException even
         * if the data says the user is logged in. Null data, or an isLogin that is false or null,
         * gives LoggedInInAnotherDeviceException. Only isLogin == true yields a value, so this
         * mapper never emits false.
         */
        override fun apply(t: GravitasResponse<CheckLoginStatusResponse>): Boolean {
            if (!t.isStatusOK())
                throw APIManager.APIException(t.errorMessage)
            if (t.data?.isLogin != true)
                throw APIManager.LoggedInInAnotherDeviceException(t.errorMessage)
            return true
        }
    }
    // </editor-fold>
}
