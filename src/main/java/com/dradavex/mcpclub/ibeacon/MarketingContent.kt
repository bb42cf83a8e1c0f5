/*
 * Holds one marketing content record as Gson maps it from JSON, with text in three language
 * variants (En, Tc, Sc) and a list of sub-contents, each tied to beacon IDs. isRelatedToBeaconId
 * searches every sub-content's beacon IDs for a match. toDisplayableBeaconItems turns the record
 * into one DisplayableBeaconItem per sub-content, copying only the Tc and Sc variants. Shared
 * record fields, including type, are copied into every item.
 */
package com.dradavex.mcpclub.ibeacon

import com.google.gson.annotations.SerializedName

/**
 * Gson may build this without running the constructor, since id has no default and so no
 * no-argument constructor exists. Declared defaults may then not apply and absent keys stay null,
 * which is why every nullable read below falls back with ?:.
 */
data class MarketingContent (
        @SerializedName("ContentId") var id: String,
        @SerializedName("Title") var titleEn: String? = "",
        @SerializedName("TitleCht") var titleTc: String? = "",
        @SerializedName("TitleChs") var titleSc: String? = "",
        @SerializedName("Details") var detailsEn: String? = "",
        @SerializedName("DetailsCht") var detailsTc: String? = "",
        @SerializedName("DetailsChs") var detailsSc: String? = "",
        @SerializedName("ExtLink") var externalLinkEn: String? = "",
        @SerializedName("ExtLinkCht") var externalLinkTc: String? = "",
        @SerializedName("ExtLinkChs") var externalLinkSc: String? = "",
        @SerializedName("ValidPeriod") var validPeriodEn: String? = "",
        @SerializedName("ValidPeriodCht") var validPeriodTc: String? = "",
        @SerializedName("ValidPeriodChs") var validPeriodSc: String? = "",
        @SerializedName("TermsAndConds") var tncEn: String? = "",
        @SerializedName("TermsAndCondsCht") var tncTc: String? = "",
        @SerializedName("TermsAndCondsChs") var tncSc: String? = "",
        @SerializedName("DisplayDateFrom") var displayDateFrom: String? = "",
        @SerializedName("DisplayDateThru") var displayDateTill: String? = "",
        @SerializedName("DisplayOrder") var displayOrder: Int? = 0,
        @SerializedName("RedeemCode") var redeemCode: String? = "",
        @SerializedName("TotalQuota") var totalQuota: Int = 0,
        @SerializedName("UserQuota") var userQuota: Int = 0,
        @SerializedName("UserQuotaDaily") var userQuotaDaily: Int = 0,
        @SerializedName("ShopLocationKey") var shopLocationKey: String? = "",
        @SerializedName("ShopAddress") var shopAddressEn: String? = "",
        @SerializedName("ShopAddressCht") var shopAddressTc: String? = "",
        @SerializedName("ShopAddressChs") var shopAddressSc: String? = "",
        @SerializedName("TelNumber") var tel: String? = "",
        @SerializedName("BaseUrl") var baseUrl: String? = "",
        @SerializedName("SubContents") var subContents: List<SubContent> = mutableListOf()
) {
        // Declared in the body, so it is left out of the generated equals, hashCode, toString and
        // copy. toDisplayableBeaconItems passes it to every item it builds, so set it before
        // calling that method.
        var type: String = ""

        // One variant of the content, with its own push message, small and large image locations
        // per language, and the beacon IDs it is shown for.
        data class SubContent (
                @SerializedName("SubContentId") var id: String,
                @SerializedName("PushMessage") var pushMessageEn: String? = "",
                @SerializedName("PushMessageCht") var pushMessageTc: String? = "",
                @SerializedName("PushMessageChs") var pushMessageSc: String? = "",
                @SerializedName("SmallImageDirPath") var smallImagePathEn: String? = "",
                @SerializedName("SmallImageDirPathCht") var smallImagePathTc: String? = "",
                @SerializedName("SmallImageDirPathChs") var smallImagePathSc: String? = "",
                @SerializedName("SmallImageFileName") var smallImageFileNameEn: String? = "",
                @SerializedName("SmallImageFileNameCht") var smallImageFileNameTc: String? = "",
                @SerializedName("SmallImageFileNameChs") var smallImageFileNameSc: String? = "",
                @SerializedName("LargeImageDirPath") var largeImagePathEn: String? = "",
                @SerializedName("LargeImageDirPathCht") var largeImagePathTc: String? = "",
                @SerializedName("LargeImageDirPathChs") var largeImagePathSc: String? = "",
                @SerializedName("LargeImageFileName") var largeImageFileNameEn: String? = "",
                @SerializedName("LargeImageFileNameCht") var largeImageFileNameTc: String? = "",
                @SerializedName("LargeImageFileNameChs") var largeImageFileNameSc: String? = "",
                @SerializedName("AssocBeaconIds") var relatedBeaconIds: List<String> = mutableListOf()
        )


        // A null id matches only a null entry in relatedBeaconIds. If a null list throws, the
        // search stops and the result is false, even if a later sub-content would have matched.
        fun isRelatedToBeaconId(id: String?) : Boolean {
                // Lists filled in by Gson may still be null despite their non-null types
                try {
                        // forEach is inline, so the return true inside the lambda leaves
                        // isRelatedToBeaconId at the first match.
                        subContents.forEach { subContent ->
                                subContent.relatedBeaconIds.forEach { beacon_id ->
                                        if (id == beacon_id) return true
                                }
                        }
                } catch (ignored: NullPointerException) {
                }
                return false
        }



        // An empty subContents gives an empty list. Record-level fields are repeated unchanged in
        // each item.
        fun toDisplayableBeaconItems() : List<DisplayableBeaconItem> {
                val beaconItems = mutableListOf<DisplayableBeaconItem>()
                subContents.forEach { subContent ->
                        val beaconItem = DisplayableBeaconItem(type, subContent.id)
                        beaconItem.contentId = this.id
                        beaconItem.displayStartDate = this.displayDateFrom ?: ""
                        beaconItem.displayEndDate = this.displayDateTill ?: ""
                        // Image URLs are built as baseUrl, then the directory path, then "/", then
                        // the file name. For example, baseUrl "B", path "P" and file "F" give
                        // "BP/F". If all three are null, the result is just "/".
                        beaconItem.thumbnailTc = "${this.baseUrl ?: ""}${subContent.smallImagePathTc ?: ""}/${subContent.smallImageFileNameTc ?: ""}"
                        beaconItem.thumbnailSc = "${this.baseUrl ?: ""}${subContent.smallImagePathSc ?: ""}/${subContent.smallImageFileNameSc ?: ""}"
                        beaconItem.imageTc = "${this.baseUrl ?: ""}${subContent.largeImagePathTc ?: ""}/${subContent.largeImageFileNameTc ?: ""}"
                        beaconItem.imageSc = "${this.baseUrl ?: ""}${subContent.largeImagePathSc ?: ""}/${subContent.largeImageFileNameSc ?: ""}"
                        beaconItem.titleTc = this.titleTc ?: ""
                        beaconItem.titleSc = this.titleSc ?: ""
                        beaconItem.periodTc = this.validPeriodTc ?: ""
                        beaconItem.periodSc = this.validPeriodSc ?: ""
                        beaconItem.tncTc = this.tncTc ?: ""
                        beaconItem.tncSc = this.tncSc ?: ""
                        beaconItem.descriptionTc = this.detailsTc ?: ""
                        beaconItem.descriptionSc = this.detailsSc ?: ""
                        beaconItem.externalLinkTc = this.externalLinkTc ?: ""
                        beaconItem.externalLinkSc = this.externalLinkSc ?: ""
                        beaconItem.pushMessageTc = subContent.pushMessageTc ?: ""
                        beaconItem.pushMessageSc = subContent.pushMessageSc ?: ""
                        // Assigns the sub-content's own list reference rather than a new list.
                        beaconItem.associatedBeaconIDs = subContent.relatedBeaconIds
                        // Called once per sub-content, so each item gets a freshly built list of
                        // every sibling ID. The list includes the item's own ID and follows
                        // subContents order.
                        beaconItem.subContentFamily = getAllSubContentIds()
                        // A null order becomes 0.
                        beaconItem.displayOrder = this.displayOrder ?: 0
                        beaconItems.add(beaconItem)
                }
                return beaconItems
        }

        // Collects sub-content IDs in list order, and keeps duplicates if any.
        private fun getAllSubContentIds() : List<String> {
                val ids = mutableListOf<String>()
                subContents.forEach { subContent ->
                        ids.add(subContent.id)
                }
                return ids
        }
}
