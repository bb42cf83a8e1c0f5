/*
 * Routes each reported marketing category to one observable and appends it to a caller-owned
 * streams list. That observable either replays the cached response or calls the beacons API. Each
 * single-element array works as a mutable out-parameter holding the category's reported last
 * modified date, so a later stage can persist it once content arrives. Streams are appended in the
 * order the categories arrive, so a consumer that reads them by position, as
 * MarketingContentsCombiner does, depends on that order.
 */
package com.dradavex.mcpclub.api

import android.content.Context
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.extensions.beaconBeaconMessageContentsCache
import com.dradavex.mcpclub.extensions.beaconBeaconMessageLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconCouponContentsCache
import com.dradavex.mcpclub.extensions.beaconCouponLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconPromoMessageContentsCache
import com.dradavex.mcpclub.extensions.beaconPromoMessageLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconStampContentsCache
import com.dradavex.mcpclub.extensions.beaconStampLastModifiedDate
import com.dradavex.mcpclub.ibeacon.MarketingContentCategory
import com.dradavex.mcpclub.ibeacon.MarketingContentResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

/*
* For each marketing category, the last modified date reported for it is recorded. If that date matches the one
* stored for the previously fetched content, a stream is constructed from the cached copy of that content;
* otherwise the content for the category is fetched again.
*/
internal class MarketingCategoryStreamRouter(private val couponLastModifiedDate: Array<String?>,
                                             private val context: Context,
                                             private val streams: ArrayList<Observable<MarketingContentResponse>>,
                                             private val stampLastModifiedDate: Array<String?>,
                                             private val beaconMessageLastModifiedDate: Array<String?>,
                                             private val promoMessageLastModifiedDate: Array<String?>)
    : Function<List<MarketingContentCategory>, List<MarketingContentCategory>> {
    /**
     * Returns its input unchanged. Its real work is the side effects on streams and the date
     * arrays, so it must finish before the streams list is consumed.
     */
    override fun apply(marketingContentCategories: List<MarketingContentCategory>): List<MarketingContentCategory> {
        marketingContentCategories.forEach {
            // A category outside the four known types throws IllegalArgumentException, which fails
            // the whole chain. A duplicate category adds a second stream and overwrites the
            // recorded date.
            when(it.category) {
                Configuration.BEACON_TYPE_STAMP -> {
                    // The date is recorded whether or not the cache is used, so element 0 always
                    // holds the latest date reported for this category.
                    stampLastModifiedDate[0] = it.lastModifiedDate
                    // Kotlin == on strings is null-safe. Any difference in the date string
                    // triggers a refetch, not only a newer date.
                    if(context.beaconStampLastModifiedDate == it.lastModifiedDate) {
                        // Replays the stored string through observableFromStoredResponse, so this
                        // category makes no call to beaconsApi.
                        streams.add(APIManager.observableFromStoredResponse(context.beaconStampContentsCache))
                    } else {
                        streams.add(APIManager.beaconsApi.getMarketingContentsByCategory(Configuration.BEACON_TYPE_STAMP))
                    }
                }
                Configuration.BEACON_TYPE_COUPON -> {
                    couponLastModifiedDate[0] = it.lastModifiedDate

                    if(context.beaconCouponLastModifiedDate == it.lastModifiedDate) {
                        streams.add(APIManager.observableFromStoredResponse(context.beaconCouponContentsCache))
                    } else {
                        streams.add(APIManager.beaconsApi.getMarketingContentsByCategory(Configuration.BEACON_TYPE_COUPON))
                    }
                }
                Configuration.BEACON_TYPE_PROMOTION -> {
                    promoMessageLastModifiedDate[0] = it.lastModifiedDate
                    if(context.beaconPromoMessageLastModifiedDate == it.lastModifiedDate) {
                        streams.add(APIManager.observableFromStoredResponse(context.beaconPromoMessageContentsCache))
                    } else {
                        streams.add(APIManager.beaconsApi.getMarketingContentsByCategory(Configuration.BEACON_TYPE_PROMOTION))
                    }
                }
                Configuration.BEACON_TYPE_MESSAGE -> {
                    beaconMessageLastModifiedDate[0] = it.lastModifiedDate
                    if(context.beaconBeaconMessageLastModifiedDate == it.lastModifiedDate) {
                        streams.add(APIManager.observableFromStoredResponse(context.beaconBeaconMessageContentsCache))
                    } else {
                        streams.add(APIManager.beaconsApi.getMarketingContentsByCategory(Configuration.BEACON_TYPE_MESSAGE))
                    }
                }
                else -> throw IllegalArgumentException("Unexpected Beacon Content type")
            }
        }
        return marketingContentCategories
    }
}
