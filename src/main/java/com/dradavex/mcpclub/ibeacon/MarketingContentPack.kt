/*
 * Gson maps this payload into four kinds of MarketingContent lists: coupons, stamps, beacon
 * messages and promo messages. Each list has its own last-modified date string.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor. JSON keys that are
 * missing keep the empty defaults, while explicit JSON nulls are stored as null.
 */
data class MarketingContentPack(

	@SerializedName("CouponsLastModifiedDate")
	var couponLastModifiedDate: String? = "",

	@SerializedName("Coupons")
	var coupons: List<MarketingContent>? = ArrayList<MarketingContent>(),

	@SerializedName("StampsLastModifiedDate")
	var stampLastModifiedDate: String? = "",

	@SerializedName("Stamps")
	var stamps: List<MarketingContent>? = ArrayList<MarketingContent>(),

	@SerializedName("BeaconMessagesLastModifiedDate")
	var beaconMessagesLastModifiedDate: String? = "",

	@SerializedName("BeaconMessages")
	var beaconMessages: List<MarketingContent>? = ArrayList<MarketingContent>(),

	@SerializedName("PromoMessagesLastModifiedDate")
	var promoMessagesLastModifiedDate: String? = "",

	@SerializedName("PromoMessages")
	var promoMessages: List<MarketingContent>?  = ArrayList<MarketingContent>()

) : BaseBeaconResponse()
