/*
 * Holds one coupon's data and passes it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order. The favorite methods read and write
 * one comma-separated string of coupon ids through Context extensions. toggleFavorite checks that
 * list first, then adds or removes this id.
 */
package com.dradavex.mcpclub.coupon

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.arrayListToCommaSeparatedString
import com.dradavex.mcpclub.extensions.commaSeparatedStringToArrayList
import com.dradavex.mcpclub.extensions.getCouponFavoriteList
import com.dradavex.mcpclub.extensions.setCouponFavoriteList

data class ECoupon(
        var id: String,
        var name: String? = "",
        var shopId: String? = "",
        var tel: String? = "",
        var description: String? = "",
        var validDate: String? = "",
        var logoPath: String? = "",
        var imagePath: String? = "",
        var downloadPath: String? = "",
        var catId: String? = "",
        var subCatId: String? = "",
        var categoryCode: String? = "",
        var categoryName: String? = "",
        var terms: String? = ""
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. A null first string makes the !! on
     * id throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    companion object {

        val MALL_CENTRAL = "CENTRAL"
        val MALL_DISCOVERY = "DISCOVERY"
        val MALL_BOTH = "BOTH"

        // @JvmField makes CREATOR a static field, which Android looks up by name to rebuild
        // ECoupon objects from a Parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<ECoupon> = object : Parcelable.Creator<ECoupon> {
            override fun createFromParcel(parcel: Parcel): ECoupon {
                return ECoupon(parcel)
            }

            override fun newArray(size: Int): Array<ECoupon?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only MALL_DISCOVERY picks the discovery label. Any other categoryCode, including MALL_BOTH
     * or null, falls to the central label. For example, "DISCOVERY" with shopId "12" gives the
     * discovery string, a space, then "12". A null shopId prints as "null".
     */
    fun getShopLocationWithMall(context: Context): String {
        return if (categoryCode == MALL_DISCOVERY) {
            "${context.getString(R.string.mall_discovery_number)} $shopId"
        } else {
            "${context.getString(R.string.mall_central_number)} $shopId"
        }
    }

    fun toggleFavorite(context: Context) {
        // Reads the stored list on every call, so the result follows the latest saved state.
        if (isFavorite(context)) removeFavorite(context) else saveAsFavorite(context)
    }

    fun isFavorite(context: Context): Boolean {
        // Splits the stored string into a list and checks for an element equal to id.
        return context.getCouponFavoriteList().commaSeparatedStringToArrayList().contains(id)
    }

    // Favorites are stored as a comma-separated list of coupon ids
    fun saveAsFavorite(context: Context) {
        var prevIds = context.getCouponFavoriteList()
        // An empty store becomes just this id. Otherwise the id is appended after a comma.
        val list = if (prevIds.isEmpty()) id else "$prevIds,$id"
        context.setCouponFavoriteList(list)
    }

    fun removeFavorite(context: Context) {
        var prevIds = context.getCouponFavoriteList()
        var list = prevIds.commaSeparatedStringToArrayList()
        // Removes only the first matching entry, and the rest of the list is joined and saved
        // back.
        list.remove(id)
        context.setCouponFavoriteList(arrayListToCommaSeparatedString(list))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in step with the Parcel constructor's read order.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(shopId)
        parcel.writeString(tel)
        parcel.writeString(description)
        parcel.writeString(validDate)
        parcel.writeString(logoPath)
        parcel.writeString(imagePath)
        parcel.writeString(downloadPath)
        parcel.writeString(catId)
        parcel.writeString(subCatId)
        parcel.writeString(categoryCode)
        parcel.writeString(categoryName)
        parcel.writeString(terms)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ECoupon(id=$id, name=$name, shopId=$shopId, tel=$tel, description=$description, " +
                "validDate=$validDate, logoPath=$logoPath, imagePath=$imagePath, downloadPath=$downloadPath, " +
                "catId=$catId, subCatId=$subCatId, " +
                "categoryCode=$categoryCode, categoryName=$categoryName, terms=$terms)"
    }
}
