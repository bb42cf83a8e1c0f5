/*
 * Holds one shop's offer, with each field mapped from the JSON key named in its SerializedName
 * annotation; every field is mutable and nullable.
 */
package com.dradavex.mcpclub.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments; detail has no
 * annotation and uses its own name as the key.
 */
data class YearRoundOffer(
        @SerializedName("tel")
        var tel: String? = "",
        @SerializedName("shop_name")
        var shopName: String? = "",
        @SerializedName("shop_code")
        var shopCode: String? = "",
        @SerializedName("plaza_name")
        var plazaName: String? = "",
        @SerializedName("shop_id")
        var shopID: Int? = null,

        @SerializedName("shop_LogoURL")
        var thumbnail: String? = "",

        var detail: String? = ""
)
