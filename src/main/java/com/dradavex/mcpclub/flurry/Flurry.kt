/*
 * Wraps Flurry analytics event logging. Each EVENT_ pair holds an event name first and a parameter
 * key second. logEvent sends that event with a one-entry map from the key to a given value,
 * usually one of the VALUE_ constants.
 */
package com.dradavex.mcpclub.flurry

import android.util.Pair
import com.flurry.android.FlurryAgent
import java.util.HashMap

object Flurry {

    val EVENT_SECTION = Pair("目錄", "section")

    /**
     * Pairs that share a first element log under one Flurry event name and differ only by
     * parameter key.
     */
    val EVENT_HOME_SCAN = Pair("首頁", "scan")
    val EVENT_HOME_SEARCH = Pair("首頁", "search")
    val EVENT_HOME_VR = Pair("首頁", "360虛擬全景")
    val EVENT_HOME_EVENT = Pair("首頁", "活動及推廣")
    val EVENT_HOME_CLUB = Pair("首頁", "MCP CLUB")
    val EVENT_HOME_FACEBOOK = Pair("首頁", "facebook")
    val EVENT_HOME_LANDING_PROMO_BANNER = Pair("首頁", "ladningPromoBanner")
    val EVENT_HOME_PARKING = Pair("首頁", "泊車記錄")

    val EVENT_SHOP_CLICK = Pair("商戶指南", "click")

    val EVENT_PARKING_CLICK = Pair("泊車資訊", "click")

    val EVENT_CAMERA_CLICK = Pair("趣味相機", "click")

    val EVENT_CLUB_CLICK = Pair("MCP CLUB", "click")

    val EVENT_VR_CLICK = Pair("360虛擬全景", "click")

    /**
     * These strings are sent verbatim as parameter values, so editing one changes what Flurry
     * records for later events.
     */
    const val VALUE_HOME = "首頁"
    const val VALUE_SHOP_DIRECTORY = "商戶指南"
    const val VALUE_PARKING = "泊車服務"
    const val VALUE_CLUB = "MCP CLUB"
    const val VALUE_VR = "360虛擬全景"
    const val VALUE_MOVIE = "電影專區"
    const val VALUE_EVENTS = "活動及推廣"
    const val VALUE_TRANSPORT = "交通資訊"
    const val VALUE_CAMERA = "趣味相機"
    const val VALUE_COUPON = "優惠券"
    const val VALUE_ABOUT_US = "關於我們"

    const val VALUE_CLUB_ABOUT = "關於 MCP CLUB"
    const val VALUE_CLUB_REWARDS = "MCP$ 獎賞"
    const val VALUE_CLUB_YEAR_ROUND = "全年會員尊享禮遇"
    const val VALUE_CLUB_SURPRISE = "驚喜優惠"
    const val VALUE_CLUB_COUPON = "商戶電子優惠券"
    const val VALUE_CLUB_NEWS = "最新消息"
    const val VALUE_CLUB_MERCHANTS = "MCP CLUB 現金券參與商戶"
    const val VALUE_CLUB_POINTS = "積分紀餘"
    const val VALUE_CLUB_MY_GIFT = "預留禮品"

    const val VALUE_COLLAGE = "拼圖"
    const val VALUE_STICKER = "貼紙"

    const val VALUE_MCP_CENTRAL = "MCP Central"
    const val VALUE_MCP_SURPRISE = "MCP Surprise!"
    const val VALUE_MCP_DISCOVERY = "MCP Discovery"

    const val VALUE_CLICK = "click"

    /**
     * A null value drops the whole event rather than logging it without parameters.
     */
    fun logEvent(event: Pair<String, String>, value: String?) {
        if (value != null)
            FlurryAgent.logEvent(event.first, generateFlurryParam(event.second, value))
    }

    /**
     * Builds a new single-entry map on each call, so no state is shared between events.
     */
    private fun generateFlurryParam(key: String, value: String): Map<String, String> {
        return HashMap<String, String>().apply { put(key, value) }
    }
}
