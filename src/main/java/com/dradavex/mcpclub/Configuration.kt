/*
 * Gathers fixed settings: beacon scan timings and layout, map and floor plan numbers, endpoint
 * paths for several back ends, and outbound links. Each path constant is only a fragment. The base
 * URLs are getter properties that run serverUrl on every read, so the mcp.server system property
 * reroutes all eight at once without a rebuild. getWebViewURL joins the web view base, the current
 * language from MCPApplication and a page path into one address. Apart from that property and
 * currentLanguage, nothing here changes at run time.
 */
package com.dradavex.mcpclub

/**
 * Holds compile-time constants, except the endpoint values further down, which are read through
 * serverUrl. Code that needs a const, such as an annotation argument, can only use the const entries.
 */
object Configuration {

    /** Beacon settings **/
    const val BEACON_BACKGROUND_SCAN_INTERVAL = 20000
    /**
     * Each pair sets a scan time shorter than its interval: 5000 against 20000 in the background
     * and 2000 against 3000 in the foreground.
     */
    const val BEACON_BACKGROUND_SCAN_TIME = 5000
    const val BEACON_FOREGROUND_SCAN_INTERVAL = 3000
    const val BEACON_FOREGROUND_SCAN_TIME = 2000
    const val BEACON_COUNT_UNTIL_STOP_FOREGROUND = 10
    const val BEACON_OUT_ZONE_THRESHOLD = 1
    const val BEACON_DEFAULT_DETECTION_DISTANCE = 8.0f
    /**
     * The UUID is in upper-case hyphenated 8-4-4-4-12 form.
     */
    const val BEACON_UUID = "AA6B027C-2389-47CE-8C7E-D1571D248327"
    const val BEACON_LAYOUT = "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"

    /** Crazy ad **/
    const val CRAZY_AD_CLOSE_BUTTON_DELAY = 3000L

    /** Parking API **/
    const val PARKING_GET_RECORD = "getParkingRecord"
    const val PARKING_DEFAULT_OFFSET_MS = 900000L // 15 mins
    const val PARKING_DEFAULT_EXPECTED_TIME_MS = 3600000L // 1 hour

    /** MCL API **/
    const val MCL_CINEMA_ID_OF_TKO = "002"
    const val MCL_LANGUAGE_CHINESE = "1"
    const val MCL_USER_NAME = "MCL_USER_NAME_PLACEHOLDER"
    const val MCL_PASSWORD = "MCL_PASSWORD_PLACEHOLDER"

    /** Flurry **/
    const val FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER"

    /** Floor Plan **/
    const val FLOOR_PLAN_DISCOVERY_WIDTH = 1920
    /**
     * These are width and height pairs, one per floor plan. 1920 by 1080 is 16:9, while 2176 by
     * 924 is about 2.36 to 1, so the two plans do not share an aspect ratio.
     */
    const val FLOOR_PLAN_DISCOVERY_HEIGHT = 1080
    const val FLOOR_PLAN_CENTRAL_WIDTH = 2176
    const val FLOOR_PLAN_CENTRAL_HEIGHT = 924

    /** Shop SVG **/
    const val SHOP_SVG_HIGHLIGHT_DISCOVERY_COLOR = "#F4953E" // rgb(244, 149, 62)
    const val SHOP_SVG_HIGHLIGHT_CENTRAL_COLOR = "#3E9EC2" // rgb(62, 158, 194)

    /** Map coordinates **/
    const val MCP_DISCOVERY_REAL_COORDINATE_X = 22.322418
    /**
     * MCP_DISCOVERY_GOOGLE_MAP_WEB_URL repeats this real X and Y pair after its 3d and 4d markers,
     * so a change here must also be made there.
     */
    const val MCP_DISCOVERY_REAL_COORDINATE_Y = 114.2568563
    const val MCP_DISCOVERY_ZOOM_COORDINATE_X = 22.32332
    const val MCP_DISCOVERY_ZOOM_COORDINATE_Y = 114.2576759
    const val MCP_CENTRAL_REAL_COORDINATE_X = 22.3228321
    const val MCP_CENTRAL_REAL_COORDINATE_Y = 114.258409
    const val MCP_DISCOVERY_COORDINATE_Z = 17.3f
    const val MCP_CENTRAL_COORDINATE_Z = 16.5f
    const val MCP_CENTRAL_ZOOM_COORDINATE_X = 22.3239288
    const val MCP_CENTRAL_ZOOM_COORDINATE_Y = 114.2584435
    const val MCP_DISCOVERY_GOOGLE_MAP_WEB_URL = "https://www.google.com.hk/maps/place/%E6%96%B0%E9%83%BD%E5%9F%8E%E4%B8%AD%E5%BF%83%E4%B8%89%E6%9C%9F/@22.3224283,114.257145,17.9z/data=!3m1!5s0x3404040bfd50d961:0xc8d49830d6beae0d!4m5!3m4!1s0x3404040954003999:0xa7e93e0dca20315d!8m2!3d22.322418!4d114.2568563"
    const val MCP_CENTRAL_GOOGLE_MAP_WEB_URL = "https://www.google.com.hk/maps/place/%E6%96%B0%E9%83%BD%E5%9F%8E%E4%B8%AD%E5%BF%83%E4%BA%8C%E6%9C%9F/@22.3227165,114.2583622,17.9z/data=!4m5!3m4!1s0x0:0x516adae1e64575ea!8m2!3d22.3228318!4d114.2584093"
    /**
     * Unlike the web URLs above, the route URIs use the google.navigation scheme and carry their
     * query text unencoded.
     */
    const val MCP_DISCOVERY_GOOGLE_MAP_ROUTE_URI = "google.navigation:q=新都城中心三期停車場,香港&mode=d&avoid=f"
    const val MCP_CENTRAL_GOOGLE_MAP_ROUTE_URI = "google.navigation:q=新都城中心二期停車場,香港&mode=d&avoid=f"

    /** Share Website **/
    const val SHARE_WEBSITE_DOMAIN = "https://mall.example"
    const val SHARE_EVENT_WEBSITE_PATH = "/events-promotions/promotions"
    const val SHARE_SHOP_WEBSITE_PATH = "/shopping"

    /** Gravitas API endpoints **/
    const val GRAVITAS_API_GET_STICKERS = "/getStickerList"
    const val GRAVITAS_API_GET_VR_LIST = "/getVRList"
    const val GRAVITAS_API_GET_LANDING_INFO = "/getLandingInfo"
    const val GRAVITAS_API_CHECK_LOGIN_STATUS = "/checkLoginStatus"
    const val GRAVITAS_API_UNLOCK_STICKER = "/unlockSticker"
    const val GRAVITAS_API_GET_CAR_PARK_VACANCY = "/getCarParkVacancy"
    const val GRAVITAS_API_LOGIN = "/login"
    const val GRAVITAS_API_LOGOUT = "/logout"
    const val GRAVITAS_API_REGISTER_DEVICE = "/regDevice"
    const val GRAVITAS_API_AUTH_CLUB = "/getAuthInfo"
    const val GRAVITAS_API_UNSEEN_STICKER_COUNT = "/unseenSticker"
    const val GRAVITAS_API_GET_PARKING_RECORD = "/getParkingRecord"
    const val GRAVITAS_API_GET_CLUB_ABOUT_US_IMAGE = "/getAboutUsImg"

    /** Beacon API endpoints **/
    const val BEACON_CONTENTS = "contents/"
    /**
     * contents/ and devices/ differ from BEACON_CONTENT_CATEGORIES and BEACON_REGISTER_DEVICE only
     * by the trailing slash, so the pairs must not be swapped.
     */
    const val BEACON_VALIDATE_SESSION = "devices/"
    const val BEACON_ALL_BEACONS = "beacons"
    const val BEACON_SETTINGS = "settings"
    const val BEACON_REGISTER_DEVICE = "devices"
    const val BEACON_CONTENT_CATEGORIES = "contents"
    const val BEACON_TRANSACTION = "transactions"

    /** Beacon Header **/
    const val BEACON_HEADER_USER_AGENT_NAME = "MCP_APP"
    const val BEACON_HEADER_USER_AGENT_KEY = "BEACON_API_KEY_PLACEHOLDER"
    /**
     * BEACON_HEADER_USER_AGENT holds the same text as BEACON_HEADER_USER_AGENT_NAME.
     */
    const val BEACON_HEADER_USER_AGENT = "MCP_APP"

    /** Beacon content categories **/
    const val BEACON_TYPE_STAMP = "Stamps"
    const val BEACON_TYPE_PROMOTION = "PromoMessages"
    const val BEACON_TYPE_COUPON = "Coupons"
    const val BEACON_TYPE_MESSAGE = "BeaconMessages"

    /** MCP API endpoints **/
    const val MCP_POPUP_SLIDER = "/popup.xml"
    const val MCP_SHOPPING_CATEGORY = "/shopping_category.xml"
    const val MCP_SHOPPING_SHOP = "/shopping_shop.xml"
    const val MCP_DINING_CATEGORY = "/dining_category.xml"
    const val MCP_DINING_SHOP = "/dining_shop.xml"
    const val MCP_EVENT_CALENDAR = "/event_calendar.xml"
    const val MCP_ECOUPON = "/event_ecoupon.xml"
    const val MCP_PARKING = "/parking.xml"
    /**
     * Alone in this group, this path has no leading slash.
     */
    const val MCP_FLOOR_PLAN = "floor_plan_master.xml"

    /** MCL API endpoints **/
    const val MCL_GET_MOVIE_DETAIL = "getmoviedetail.aspx"
    const val MCL_GET_NOW_SHOWING = "GetNowshowing.aspx"

    /** API endpoints **/
    val PARKING_API_ENDPOINT get() = serverUrl("http://203.0.113.6:8086/api/carpark/")
    val GRAVITAS_API_ENDPOINT get() = serverUrl("https://mallapp.example/web/api/")
    val CLUB_API_ENDPOINT get() = serverUrl("https://club.mall.example/LBMS_MCPAppSrv_RG/")
    val WEBVIEW_ENDPOINT get() = serverUrl("https://mallapp.example/web/webpage/")
    val MCL_API_ENDPOINT get() = serverUrl("https://cinema.example/MCPAppAPI/")
    val BEACON_API_ENDPOINT get() = serverUrl("https://beacon-api.example/BeaconApi/BeaconWebService.svc/")
    val MCP_API_ENDPOINT get() = serverUrl("https://mall.example/xml/")
    val IMAGE_BASE_URL get() = serverUrl("https://www.mall.example/xml/")

    /**
     * With the system property mcp.server set (e.g. http://127.0.0.1:8099), an absolute URL keeps
     * its path and query and takes the scheme, host and port of that server. Unset, or for a
     * relative URL, the URL stands as given.
     */
    fun serverUrl(url: String): String {
        // An absent property means no rewriting at all.
        val server = System.getProperty("mcp.server") ?: return url
        val hostStart = url.indexOf("://")
        // A string without :// such as getParkingRecord counts as relative and is returned
        // unchanged.
        if (hostStart < 0) return url
        val pathStart = url.indexOf('/', hostStart + 3)
        return server.trimEnd('/') + (if (pathStart < 0) "/" else url.substring(pathStart))
    }

    /** Social Link **/
    const val MCP_FACEBOOK = "https://www.facebook.com/ExampleMall/"
    const val MCP_INSTAGRAM = "https://www.instagram.com/examplemall/"
    const val MCL_PURCHASE_LINK = "https://cinema.example/Ticketing/MovieSet?"
    /**
     * The lang=1 and cid=002 written into this link equal MCL_LANGUAGE_CHINESE and
     * MCL_CINEMA_ID_OF_TKO but are not built from them, so changing those constants leaves this
     * link as it is. A movie set id is appended after moviesetid=.
     */
    const val MCL_PURCHASE_LINK_FULL = "https://cinema.example/Ticketing/MovieSet?lang=1&cid=002&moviesetid="

    /** Webview URL **/
    const val WEBVIEW_TNC = "/tnc.php"
    const val WEBVIEW_DISCLAIMER = "/disclaimer.php"
    const val WEBVIEW_PICS = "/privacyPolicy.php"
    const val WEBVIEW_ABOUT_US = "/aboutUs.php"
    const val WEBVIEW_HOW_TO_ACTIVATE = "/memberActive.php"
    const val WEBVIEW_TRANSPORTATION_BUS = "/transportBus.php"
    const val WEBVIEW_TRANSPORTATION_MINIBUS = "/transportMiniBus.php"
    const val WEBVIEW_TRANSPORTATION_SHUTTLE_BUS = "/transportShuttleBus.php"
    const val WEBVIEW_TRANSPORTATION_MTR = "/transportMTR.php"
    const val WEBVIEW_PARKING_OFFER = "/parkingOffer.php"

    fun getWebViewURL(page: String) = "$WEBVIEW_ENDPOINT${MCPApplication.currentLanguage}$page?noBG=1"

}
