/*
 * Fetches the ad list once, publishes it to MainActivity.crazyAdList and asks Glide to preload the
 * first ad's image so it is cached before display; the subscription disposes itself from either
 * callback.
 */
package com.dradavex.mcpclub.home

import android.app.IntentService
import android.content.Intent
import com.bumptech.glide.Glide
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.logDebug
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PromotionSlidesPreDownloadService : IntentService("PromotionSlidesPreDownloadService") {

    private var preDownloadStream: Disposable? = null

    override fun onHandleIntent(intent: Intent?) {

        // The subscription is kept in a field so that the success and error callbacks can dispose
        // of it.
        preDownloadStream = APIManager.getAllCrazyAds(this)
                .subscribe(object : Consumer<ArrayList<MCPCrazyAd>> {
                    override fun accept(mcpCrazyAds: ArrayList<MCPCrazyAd>) {
                        MainActivity.crazyAdList.onNext(mcpCrazyAds)
                        // An empty list is still published, but nothing is preloaded; only the
                        // image at index 0 is warmed.
                        if (mcpCrazyAds.isNotEmpty()) {
                            Glide.with(this@PromotionSlidesPreDownloadService)
                                    .load(mcpCrazyAds[0]?.crazyAdImage)
                                    .preload()
                        }
                        preDownloadStream!!.dispose()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        throwable.logDebug()
                        preDownloadStream!!.dispose()
                    }
                })
    }
}
