/*
 * Gson maps a response naming one category and its MarketingContent list, read from the key Items.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class MarketingContentResponse(

	@SerializedName("Category")
	var category: String? = "",

	@SerializedName("Items")
	var marketingContents: List<MarketingContent> = ArrayList<MarketingContent>()

) : BaseBeaconResponse()
