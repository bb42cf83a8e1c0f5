/*
 * Models one shop or restaurant, passed between Android components as a Parcelable and sorted
 * through Comparable. The shopAreaSVG getter wraps the stored markup in a coloured svg element on
 * every read, and writeToParcel strips that wrapper again, so a parcel round trip keeps only one
 * layer. getFloor parses the data-floor attribute out of that markup, and findFloorPlanSVGLink
 * uses the floor to pick a FloorPlan. getCategoryName depends on the category lists that
 * APIManager has already loaded.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.subStringOrNull

class Shop(var id: String): Parcelable, Comparable<Shop> {

    /**
     * The companion is named CREATOR because Android's Parcelable mechanism looks it up under that
     * name to rebuild Shop instances.
     */
    companion object CREATOR : Parcelable.Creator<Shop> {

        /**
         * type holds TYPE_SHOPPING or TYPE_DINING, and mallId is compared with the two MALL_ID
         * strings.
         */
        val TYPE_SHOPPING = 1
        val TYPE_DINING = 2
        val MALL_ID_CENTRAL = "0"
        val MALL_ID_DISCOVERY = "1"

        override fun createFromParcel(parcel: Parcel): Shop = Shop(parcel)

        override fun newArray(size: Int): Array<Shop?> = arrayOfNulls(size)

    }

    var type = 0
    var name: String? = ""
    var shopId: String? = ""
    var categoryId: String? = ""
    var mallId: String? = ""
    var telephone: String? = ""
    var startDate: String? = ""
    var endDate: String? = ""
    var websiteUrl: String? = ""
    var logoPath: String? = ""
    var imagePath: String? = ""
    var image2: String? = ""
    var imageV2: String? = ""
    var openingTime: String? = ""
    var description: String? = ""
    /**
     * Only the raw markup is stored; every read returns it inside an svg element whose fill is the
     * Central colour when mallId is "0" and the Discovery colour otherwise.
     */
    var shopAreaSVG: String? = ""
        get() = """<svg fill="${if (mallId == MALL_ID_CENTRAL) Configuration.SHOP_SVG_HIGHLIGHT_CENTRAL_COLOR else Configuration.SHOP_SVG_HIGHLIGHT_DISCOVERY_COLOR}">$field</svg>"""

    fun getCategoryName(): String? {
        // Shopping categories are searched before dining ones, and the first id match wins; the
        // result is null when neither list holds categoryId, including when the lists have not
        // been loaded yet.
        APIManager.latestShoppingCategories.forEach { category: ShopCategory ->
            if (category.id == categoryId) {
                return category.name
            }
        }

        APIManager.latestDiningCategories.forEach { category: ShopCategory ->
            if (category.id == categoryId) {
                return category.name
            }
        }

        return null
    }

    fun isInShoppingCategory() = type == TYPE_SHOPPING

    // The character after "data-floor=" is the quote that also closes the floor value
    fun getFloor(): String? = shopAreaSVG?.let {
        if (it.contains("data-floor=")) {
            // Adding 11, the length of "data-floor=", moves startIndex onto the quote character;
            // for data-floor="2F" the substring runs from after that quote to the next matching
            // quote and gives 2F.
            val startIndex = it.indexOf("data-floor=") + 11
            it.substring(startIndex + 1, it.indexOf(it.substring(startIndex, startIndex + 1), startIndex + 1))
        } else null
    }

    /**
     * Any mallId other than "1" gives the central path, so mallId "0" and id "42" produce
     * .../central/shopping/42.
     */
    fun getShareUrl(): String? = "https://www.mall.example/${MCPApplication.currentLanguage}/" +
            "${if (mallId == MALL_ID_DISCOVERY) "discovery" else "central"}/shopping/${this.id}"

    /**
     * The reads must follow the exact order of the writes in writeToParcel, or every later field
     * would be filled with the wrong value.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
        type = parcel.readInt()
        name = parcel.readString()
        shopId = parcel.readString()
        categoryId = parcel.readString()
        mallId = parcel.readString()
        telephone = parcel.readString()
        startDate = parcel.readString()
        endDate = parcel.readString()
        websiteUrl = parcel.readString()
        logoPath = parcel.readString()
        imagePath = parcel.readString()
        image2 = parcel.readString()
        imageV2 = parcel.readString()
        openingTime = parcel.readString()
        description = parcel.readString()
        shopAreaSVG = parcel.readString()
    }

    override fun compareTo(other: Shop): Int {

        // Sort by name which is case insensitive
        // And then sort Central to Discovery if two shops with the same name
        var result = 0

        // When both lower-cased keys match, mallId decides: Central ("0") sorts before Discovery
        // ("1"), and any other pair stays 0.
        if (name?.subStringOrNull(0)?.toLowerCase() == other.name?.subStringOrNull(0)?.toLowerCase()) {
            if (mallId == MALL_ID_CENTRAL && other.mallId == MALL_ID_DISCOVERY) {
                result = -1
            } else if (mallId == MALL_ID_DISCOVERY && other.mallId == MALL_ID_CENTRAL) {
                result = 1
            }
        } else {
            // When this name's key is null the result stays 0, and when the other name's key is
            // null the method returns 0 at once.
            return name?.subStringOrNull(0)?.toLowerCase()?.compareTo(
                    other.name?.subStringOrNull(0) ?: return 0, ignoreCase = true
            ) ?: result
        }

        return result
    }

    /**
     * Any mallId other than "0" uses the Discovery number string, and shopId is appended after a
     * space.
     */
    fun getAddress(context: Context): String? = "${context.getString(
            if (mallId == MALL_ID_CENTRAL) R.string.mall_central_number
            else R.string.mall_discovery_number
    )} $shopId"

    fun getFullAddress(context: Context): String? = "${context.getString(if (mallId == MALL_ID_CENTRAL)
        R.string.mcp_central_name_zh else R.string.mcp_discovery_name_zh)} $shopId"

    fun findFloorPlanSVGLink(floorPlanList: List<FloorPlan>): String? {
        floorPlanList.forEach {
            val mallName = if (mallId == MALL_ID_CENTRAL) "central" else "discovery"
            // With mallId "0" and floor 2F, the first plan whose svg contains "central/2F" is
            // returned.
            if (it.svg?.contains("$mallName/${getFloor()}") == true) {
                return it.svg
            }
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type)
        parcel.writeString(name)
        parcel.writeString(shopId)
        parcel.writeString(categoryId)
        parcel.writeString(mallId)
        parcel.writeString(telephone)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(websiteUrl)
        parcel.writeString(logoPath)
        parcel.writeString(imagePath)
        parcel.writeString(image2)
        parcel.writeString(imageV2)
        parcel.writeString(openingTime)
        parcel.writeString(description)
        // The stored markup, without the svg element that reads wrap around it
        parcel.writeString(shopAreaSVG?.substringAfter('>')?.removeSuffix("</svg>"))
    }

    override fun describeContents(): Int = 0

}
