/*
 * Merges the four per-category response streams into one list of marketing contents and tags each
 * item with its category type. Each combined result also refreshes the cached JSON and the last
 * modified dates. The incoming category list is ignored, so streams and the date arrays must
 * already be filled. combineLatest emits only after every stream has emitted once, then again
 * whenever any stream emits, and the caching repeats on each emission.
 */
package com.dradavex.mcpclub.api

import android.content.Context
import com.dradavex.mcpclub.Configuration
import com.google.gson.Gson
import com.dradavex.mcpclub.extensions.beaconBeaconMessageContentsCache
import com.dradavex.mcpclub.extensions.beaconBeaconMessageLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconCouponContentsCache
import com.dradavex.mcpclub.extensions.beaconCouponLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconPromoMessageContentsCache
import com.dradavex.mcpclub.extensions.beaconPromoMessageLastModifiedDate
import com.dradavex.mcpclub.extensions.beaconStampContentsCache
import com.dradavex.mcpclub.extensions.beaconStampLastModifiedDate
import com.dradavex.mcpclub.ibeacon.MarketingContent
import com.dradavex.mcpclub.ibeacon.MarketingContentCategory
import com.dradavex.mcpclub.ibeacon.MarketingContentResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class MarketingContentsCombiner(private val streams: ArrayList<Observable<MarketingContentResponse>>,
                                         private val context: Context,
                                         private val couponLastModifiedDate: Array<String?>,
                                         private val stampLastModifiedDate: Array<String?>,
                                         private val beaconMessageLastModifiedDate: Array<String?>,
                                         private val promoMessageLastModifiedDate: Array<String?>)
    : Function<List<MarketingContentCategory>, Observable<List<MarketingContent>>> {
    override fun apply(marketingContentCategories: List<MarketingContentCategory>): Observable<List<MarketingContent>> {
        // With an Iterable of sources, combineLatest passes the combiner an Object array in source
        // order. An empty streams list completes without emitting.
        return Observable.combineLatest<Any, List<MarketingContent>>(streams) {

            // The positions are fixed: 0 is coupon, 1 stamp, 2 beacon message and 3 promotion.
            // Streams appended in another category order get tagged and cached under the wrong
            // type. Fewer than four streams throw ArrayIndexOutOfBoundsException.
            val couponContent = it[0] as MarketingContentResponse
            val stampContent = it[1] as MarketingContentResponse
            val beaconMessageContent = it[2] as MarketingContentResponse
            val promoMessageContent = it[3] as MarketingContentResponse

            val contentItems = mutableListOf<MarketingContent>()

            // The response objects are changed in place before they are serialized below.
            couponContent.marketingContents.forEach { content ->
                content.type = Configuration.BEACON_TYPE_COUPON
                contentItems.add(content)
            }
            stampContent.marketingContents.forEach { content ->
                content.type = Configuration.BEACON_TYPE_STAMP
                contentItems.add(content)
            }
            beaconMessageContent.marketingContents.forEach { content ->
                content.type = Configuration.BEACON_TYPE_MESSAGE
                contentItems.add(content)
            }
            promoMessageContent.marketingContents.forEach { content ->
                content.type = Configuration.BEACON_TYPE_PROMOTION
                contentItems.add(content)
            }

            // Each response is stored as JSON so that a later run with an unchanged last modified
            // date can replay it.
            val gsonInstance = Gson()
            context.beaconCouponContentsCache = gsonInstance.toJson(couponContent)
            context.beaconStampContentsCache = gsonInstance.toJson(stampContent)
            context.beaconBeaconMessageContentsCache = gsonInstance.toJson(beaconMessageContent)
            context.beaconPromoMessageContentsCache = gsonInstance.toJson(promoMessageContent)

            // !! fails the emission with NullPointerException when the matching array element is
            // still null.
            context.beaconCouponLastModifiedDate = couponLastModifiedDate[0]!!
            context.beaconStampLastModifiedDate = stampLastModifiedDate[0]!!
            context.beaconBeaconMessageLastModifiedDate = beaconMessageLastModifiedDate[0]!!
            context.beaconPromoMessageLastModifiedDate = promoMessageLastModifiedDate[0]!!

            contentItems
        }
    }
}
