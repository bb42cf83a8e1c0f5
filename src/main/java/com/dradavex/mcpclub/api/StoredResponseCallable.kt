/*
 * Parses a stored JSON string into a MarketingContentResponse with a fresh Gson instance, only
 * when call() runs, not at construction.
 */
package com.dradavex.mcpclub.api

import com.google.gson.Gson
import com.dradavex.mcpclub.ibeacon.MarketingContentResponse

import java.util.concurrent.Callable

class StoredResponseCallable(private val storedResponse: String) : Callable<MarketingContentResponse> {

    /**
     * Malformed JSON makes Gson throw from call(), so the error surfaces wherever the callable is
     * run.
     */
    override fun call(): MarketingContentResponse {
        return Gson().fromJson(storedResponse, MarketingContentResponse::class.java)
    }
}
