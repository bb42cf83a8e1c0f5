/*
 * Holds one beacon-triggered content item (coupon, stamp, promotion or message), with paired Tc
 * and Sc text fields, and works out what to display and what state it is in. The localized getters
 * pick the Sc or Tc field from MCPApplication.currentLanguage on every read, so a language switch
 * shows up without rebuilding items. Stock and the redeemed, redeemable, activated and activatable
 * checks query MCPBeaconManager.getTransactionByContentId(contentId) each time they run, so
 * contentId and type must be set before those answers mean anything. Stamp checks count
 * activations across subContentFamily to see how far each stamp in a set has progressed. Items
 * sort by type and then displayOrder, and they are written to and read from a Parcel in one fixed
 * field order.
 */
package com.dradavex.mcpclub.ibeacon

import android.os.Parcel
import android.os.Parcelable
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.extensions.isWithinPeriod
import com.dradavex.mcpclub.libraries.MutablePair

/**
 * type and subContentId are constructor parameters because the Parcel constructor reads them first
 * and passes them straight to this primary constructor.
 */
class DisplayableBeaconItem(type: String, subContentId: String) : Parcelable, Comparable<DisplayableBeaconItem> {

    /**
     * Final tiebreaker in compareTo once the type rules give no answer; the lower value sorts
     * first.
     */
    var displayOrder = 0

    var contentId = ""

    var thumbnailTc = ""

    var thumbnailSc = ""

    var imageTc = ""

    var imageSc = ""

    var stock = 0
        get() {
            // The getter ignores the stored field and reads the live transaction each time, giving
            // 0 when no transaction exists for contentId; compareTo therefore treats an item with
            // no transaction as sold out when it is a coupon.
            return MCPBeaconManager.getTransactionByContentId(this.contentId)?.stock ?: 0
        }

    var titleTc = ""

    var titleSc = ""

    var periodTc = ""

    var periodSc = ""

    var tncTc = ""

    var tncSc = ""

    var descriptionTc = ""

    var descriptionSc = ""

    private var redeemed = false

    private var redeemable = false

    private var activated = false

    private var activatable = false

    /**
     * Nullable because createStringArrayList in the Parcel constructor may return null;
     * isRelatedToBeaconID treats null as an empty list.
     */
    var associatedBeaconIDs: List<String>? = mutableListOf()

    /**
     * Sub-content ids of the stamp set this item belongs to; each entry becomes one counter in the
     * stamp tallies below.
     */
    var subContentFamily: List<String> = mutableListOf()

    var type = type

    /**
     * Identifies which stamp of the family this item is; the stamp checks read its counter as
     * current.
     */
    var subContentId = subContentId

    var displayStartDate = ""

    var displayEndDate = ""

    val isWithinDisplayDate: Boolean
        get() {
            // Compares the current time against the two date strings through isWithinPeriod, using
            // the pattern yyyy-MM-dd to read them.
            return System.currentTimeMillis().isWithinPeriod(displayStartDate, displayEndDate, "yyyy-MM-dd")
        }

    private var thumbnailField = ""

    private fun setThumbnail(thumbnail: String) {
        thumbnailField = thumbnail
    }

    val thumbnail: String
        get() {
            // Only Constants.LANGUAGE_SC selects the Sc field; every other language value falls
            // back to Tc, and the getters below use the same rule.
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> thumbnailSc
                else -> thumbnailTc
            }
        }

    val hasThumbnail: Boolean
        get() {
            // Case-insensitive suffix test on the language-selected path, so "a.JPG" and "b.png"
            // pass but "c.jpeg" does not.
            return thumbnail.toLowerCase().endsWith("jpg") || thumbnail.toLowerCase().endsWith("png")
        }

    private var imageField = ""

    private fun setImage(image: String) {
        imageField = image
    }

    val image: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> imageSc
                else -> imageTc
            }
        }

    val hasImage: Boolean
        get() {
            return image.toLowerCase().endsWith("jpg") || image.toLowerCase().endsWith("png")
        }

    private var titleField = ""

    private fun setTitle(title: String) {
        titleField = title
    }

    val title: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> titleSc
                else -> titleTc
            }
        }

    private var periodField = ""

    private fun setPeriod(period: String) {
        periodField = period
    }

    val period: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> periodSc
                else -> periodTc
            }
        }

    private var tncField = ""

    private fun setTnc(tnc: String) {
        tncField = tnc
    }

    val tnc: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> tncSc
                else -> tncTc
            }
        }

    private var descriptionField = ""

    private fun setDescription(description: String) {
        descriptionField = description
    }

    val description: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> descriptionSc
                else -> descriptionTc
            }
        }

    var externalLinkTc = ""

    var externalLinkSc = ""

    private var externalLinkField = ""

    private fun setExternalLink(externalLink: String) {
        externalLinkField = externalLink
    }

    val externalLink: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> externalLinkSc
                else -> externalLinkTc
            }
        }

    var pushMessageTc = ""

    var pushMessageSc = ""

    private var pushMessageField = ""

    private fun setPushMessage(pushMessage: String) {
        pushMessageField = pushMessage
    }

    val pushMessage: String
        get() {
            return when (MCPApplication.currentLanguage) {
                Constants.LANGUAGE_SC -> pushMessageSc
                else -> pushMessageTc
            }
        }

    fun setRedeemed(isRedeemed: Boolean) {
        redeemed = isRedeemed
    }

    fun isRedeemed(): Boolean {
        var isRedeemed = false
        // With no transaction the item is never redeemed; types other than stamp and coupon also
        // stay false.
        MCPBeaconManager.getTransactionByContentId(contentId)?.let {
            when (type) {
                Configuration.BEACON_TYPE_STAMP -> {
                    // Elvis binds tighter than >=, so missing counts become 0; with both null, 0
                    // >= 0 makes the stamp count as redeemed.
                    isRedeemed = it.userRedeemed ?: 0 >= it.userQuota ?: 0
                }
                Configuration.BEACON_TYPE_COUPON -> {
                    // A coupon counts as redeemed when either the lifetime quota or the daily
                    // quota is used up, e.g. userRedeemedDaily 1 with userQuotaDaily 1.
                    isRedeemed = it.userRedeemed ?: 0 >= it.userQuota ?: 0
                                    || it.userRedeemedDaily ?: 0 >= it.userQuotaDaily ?: 0
                }
            }
        }
        return isRedeemed
    }

    fun setRedeemable(isRedeemable: Boolean) {
        redeemable = isRedeemable
    }

    fun isRedeemable(): Boolean {
        var isRedeemable = false
        // Only coupons and stamps can become redeemable, and only when a transaction exists.
        MCPBeaconManager.getTransactionByContentId(contentId)?.let {
            if (type == Configuration.BEACON_TYPE_COUPON) {
                isRedeemable = !isRedeemed() && isActivated()
            }
            if (type == Configuration.BEACON_TYPE_STAMP) {
                // Count activated transactions for each stamp of the family
                val beaconStamps = mutableListOf<MutablePair<String, Int>>()
                // Each family member starts at 0, so a stamp with no activations still pulls min
                // down to 0.
                subContentFamily.forEach {
                    beaconStamps += MutablePair<String, Int>(it, 0)
                }
                // Only sub-transactions with a non-null activateTime count. Example: family
                // [A,B,C] with activated transactions A, B, A gives A=2, B=1, C=0.
                it.subContentTransactions?.forEach { transaction ->
                    beaconStamps.forEach { pair ->
                        if (pair.first == transaction?.subContentId && transaction?.activateTime != null) {
                            pair.second += 1
                        }
                    }
                }
                // With an empty family the loop never runs, min stays Int.MAX_VALUE and max stays
                // 0, so min == max is false.
                var min = Int.MAX_VALUE
                var max = 0
                beaconStamps.forEach {
                    if (it.second < min) {
                        min = it.second
                    }
                    if (it.second > max) {
                        max = it.second
                    }
                }

                // min == max means every stamp in the set has been activated the same number of
                // times, e.g. A=1, B=1, C=1, which completes a round.
                isRedeemable = !isRedeemed() && isActivated() && min == max
            }
        }
        return isRedeemable
    }

    fun setActivated(isActivated: Boolean) {
        activated = isActivated
    }

    fun isActivated(): Boolean {
        var isActivated = false
        MCPBeaconManager.getTransactionByContentId(contentId)?.let {
            if (type == Configuration.BEACON_TYPE_COUPON) {
                // A coupon is active while it has more activations than redemptions, e.g.
                // activated 3 and redeemed 2.
                isActivated = it.userActivated ?: 0 > it.userRedeemed ?: 0
            }
            if (type == Configuration.BEACON_TYPE_STAMP) {
                // Count activated transactions for each stamp of the family
                val beaconStamps = mutableListOf<MutablePair<String, Int>>()
                subContentFamily.forEach {
                    beaconStamps += MutablePair<String, Int>(it, 0)
                }
                it.subContentTransactions?.forEach { transaction ->
                    beaconStamps.forEach { pair ->
                        if (pair.first == transaction?.subContentId && transaction?.activateTime != null) {
                            pair.second += 1
                        }
                    }
                }
                var min = Int.MAX_VALUE
                var max = 0
                // Stays 0 when subContentId is not in the family.
                var current = 0
                beaconStamps.forEach {
                    if (it.first == subContentId) {
                        current = it.second
                    }
                    if (it.second < min) {
                        min = it.second
                    }
                    if (it.second > max) {
                        max = it.second
                    }
                }

                // True in two cases: this stamp is one round ahead of the least-collected stamp
                // while redemptions equal that minimum (redeemed 0, A=1, B=0, current A=1), or
                // every stamp has one more full round than redemptions (redeemed 0, A=B=1).
                isActivated = it.userRedeemed ?: 0 == min && current > min || it.userRedeemed ?: 0 == min -1 && min == max
            }
            if (type != Configuration.BEACON_TYPE_COUPON && type != Configuration.BEACON_TYPE_STAMP) {
                // Promotions, messages and any other type count as active after any activation at
                // all.
                isActivated = it.userActivated ?: 0 > 0
            }
        }
        return isActivated
    }

    fun setActivatable(isActivatable: Boolean) {
        activatable = isActivatable
    }

    fun isActivatable(): Boolean {
        var isActivatable = true
        val transaction = MCPBeaconManager.getTransactionByContentId(contentId)
        // Promotions and messages can be activated even before any transaction exists; coupons,
        // stamps and unknown types cannot.
        if (transaction == null) {
            when (type) {
                Configuration.BEACON_TYPE_PROMOTION, Configuration.BEACON_TYPE_MESSAGE -> {
                    isActivatable = true
                }
                else -> {
                    isActivatable = false
                }
            }
        } else {
            if (type == Configuration.BEACON_TYPE_COUPON) {
                // Needs no outstanding activation (activated not above redeemed) and both the
                // daily and lifetime activation counts below their quotas; a null quota reads as 0
                // and blocks activation.
                isActivatable = !isRedeemed() && !isActivated()
                        && (transaction.userActivatedDaily ?: 0 < transaction.userQuotaDaily ?: 0)
                        && (transaction.userActivated ?: 0 < transaction.userQuota ?: 0)
            }
            if (type == Configuration.BEACON_TYPE_STAMP) {
                // Count activated transactions for each stamp of the family
                val beaconStamps = mutableListOf<MutablePair<String, Int>>()
                subContentFamily.forEach {
                    beaconStamps += MutablePair<String, Int>(it, 0)
                }
                transaction.subContentTransactions?.forEach { subTransaction ->
                    beaconStamps.forEach { pair ->
                        if (pair.first == subTransaction?.subContentId && subTransaction?.activateTime != null) {
                            pair.second += 1
                        }
                    }
                }
                var min = Int.MAX_VALUE
                var max = 0
                var current = 0
                beaconStamps.forEach {
                    if (it.first == subContentId) {
                        current = it.second
                    }
                    if (it.second < min) {
                        min = it.second
                    }
                    if (it.second > max) {
                        max = it.second
                    }
                }

                // A stamp may be collected when the round is even (all counts equal) or when it
                // lags the leader. With A=1 and B=0, B can be activated, A cannot, and once A=B=1
                // both can.
                isActivatable = !isRedeemed() && (min == max || current != max)
            }
            if (type != Configuration.BEACON_TYPE_COUPON && type != Configuration.BEACON_TYPE_STAMP) {
                // Promotions, messages and other types with a transaction can be activated only
                // until their first activation.
                isActivatable = !isActivated()
            }
        }
        return isActivatable
    }

    /**
     * Sort order is Coupons, Stamps, PromoMessages, BeaconMessages, then ascending displayOrder. A
     * coupon with stock 0 reports itself greater than any other item but another sold-out coupon,
     * which is ordered by displayOrder.
     */
    override fun compareTo(other: DisplayableBeaconItem): Int {
        // The sold-out test runs before any type rule, so a coupon with stock 0 sorts after stamps
        // and messages too, e.g. a sold-out coupon against a message returns 1.
        if (this.type == Configuration.BEACON_TYPE_COUPON && this.stock == 0 && !(other.type == Configuration.BEACON_TYPE_COUPON && other.stock == 0)) {
            return 1
        }
        if (this.type == Configuration.BEACON_TYPE_COUPON && other.type != Configuration.BEACON_TYPE_COUPON) {
            return -1
        }
        if (this.type == Configuration.BEACON_TYPE_STAMP && (other.type == Configuration.BEACON_TYPE_PROMOTION || other.type == Configuration.BEACON_TYPE_MESSAGE)) {
            return -1
        }
        if (this.type == Configuration.BEACON_TYPE_PROMOTION && other.type == Configuration.BEACON_TYPE_MESSAGE) {
            return -1
        }
        // The same rules with the two items swapped, so that the order does not depend on which one
        // is compared first.
        if (other.type == Configuration.BEACON_TYPE_COUPON && other.stock == 0 && !(this.type == Configuration.BEACON_TYPE_COUPON && this.stock == 0)) {
            return -1
        }
        if (other.type == Configuration.BEACON_TYPE_COUPON && this.type != Configuration.BEACON_TYPE_COUPON
                || other.type == Configuration.BEACON_TYPE_STAMP && (this.type == Configuration.BEACON_TYPE_PROMOTION || this.type == Configuration.BEACON_TYPE_MESSAGE)
                || other.type == Configuration.BEACON_TYPE_PROMOTION && this.type == Configuration.BEACON_TYPE_MESSAGE) {
            return 1
        }
        // Reached only for two items of the same type or two sold-out coupons; displayOrder 3
        // against 5 gives -1.
        return when {
            this.displayOrder > other.displayOrder -> {
                1
            }
            this.displayOrder < other.displayOrder -> {
                -1
            }
            else -> {
                0
            }
        }
    }

    // Parcelable

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
        // Fields must be read in exactly the order writeToParcel writes them, after type and
        // subContentId; adding or moving a field on only one side shifts every later read.
        contentId = parcel.readString()
        thumbnailTc = parcel.readString()
        thumbnailSc = parcel.readString()
        imageTc = parcel.readString()
        imageSc = parcel.readString()
        // The value lands in the stock field, but the stock getter still reads the live
        // transaction rather than this.
        stock = parcel.readInt()
        titleTc = parcel.readString()
        titleSc = parcel.readString()
        periodTc = parcel.readString()
        periodSc = parcel.readString()
        tncTc = parcel.readString()
        tncSc = parcel.readString()
        descriptionTc = parcel.readString()
        descriptionSc = parcel.readString()
        // Each flag is one byte written by writeToParcel from the live is* checks; any nonzero
        // byte reads as true.
        redeemed = parcel.readByte() != 0.toByte()
        redeemable = parcel.readByte() != 0.toByte()
        activated = parcel.readByte() != 0.toByte()
        activatable = parcel.readByte() != 0.toByte()
        // These two reads must stay paired with the two writeStringList calls, in the same order.
        associatedBeaconIDs = parcel.createStringArrayList()
        subContentFamily = parcel.createStringArrayList()
        displayOrder = parcel.readInt()
        displayStartDate = parcel.readString()
        displayEndDate = parcel.readString()
        externalLinkTc = parcel.readString()
        externalLinkSc = parcel.readString()
        pushMessageTc = parcel.readString()
        pushMessageSc = parcel.readString()
    }

    fun isRelatedToBeaconID(id: String): Boolean {
        // A null list is treated as empty, so an item without associations matches no beacon id.
        for (associatedBeaconID in associatedBeaconIDs ?: listOf()) {
            if (id == associatedBeaconID) {
                return true
            }
        }
        return false
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(subContentId)
        parcel.writeString(contentId)
        parcel.writeString(thumbnailTc)
        parcel.writeString(thumbnailSc)
        parcel.writeString(imageTc)
        parcel.writeString(imageSc)
        parcel.writeInt(stock)
        parcel.writeString(titleTc)
        parcel.writeString(titleSc)
        parcel.writeString(periodTc)
        parcel.writeString(periodSc)
        parcel.writeString(tncTc)
        parcel.writeString(tncSc)
        parcel.writeString(descriptionTc)
        parcel.writeString(descriptionSc)
        // The flags come from the live transaction checks rather than the stored fields, so the
        // parcel records the state at the moment it is written.
        parcel.writeByte(if (isRedeemed()) 1 else 0)
        parcel.writeByte(if (isRedeemable()) 1 else 0)
        parcel.writeByte(if (isActivated()) 1 else 0)
        parcel.writeByte(if (isActivatable()) 1 else 0)
        parcel.writeStringList(associatedBeaconIDs)
        parcel.writeStringList(subContentFamily)
        parcel.writeInt(displayOrder)
        parcel.writeString(displayStartDate)
        parcel.writeString(displayEndDate)
        parcel.writeString(externalLinkTc)
        parcel.writeString(externalLinkSc)
        parcel.writeString(pushMessageTc)
        parcel.writeString(pushMessageSc)
    }

    /**
     * Parcelable requires a static CREATOR; naming the companion object CREATOR provides it for
     * the Android framework.
     */
    companion object CREATOR : Parcelable.Creator<DisplayableBeaconItem> {
        override fun createFromParcel(parcel: Parcel): DisplayableBeaconItem {
            // Delegates to the Parcel constructor, which expects the stream positioned at the type
            // string written first by writeToParcel.
            return DisplayableBeaconItem(parcel)
        }

        override fun newArray(size: Int): Array<DisplayableBeaconItem?> {
            return arrayOfNulls(size)
        }
    }
}
