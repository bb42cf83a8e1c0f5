/*
 * Gson-mapped response holding a category name and its last-modified date string, both defaulting
 * to empty.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

data class MarketingContentCategory(@SerializedName("Category") var category: String? = "",
                                    @SerializedName("LastModifiedDate") var lastModifiedDate: String? = ""): BaseBeaconResponse()
