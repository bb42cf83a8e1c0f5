/*
 * Wraps shops under the JSON key "data"; an explicit JSON null still leaves it null.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

data class ClubMerchantShopListResponse(
        @SerializedName("data")
        var data: List<ClubMerchantShop>? = emptyList()
)
