/*
 * Names the keys and codes that screens and services share: intent extra keys, notification
 * redirect types, preference keys, notification channel and beacon region ids, broadcast actions,
 * locale and language codes, dialog, request and permission codes, three pixel sizes, a time span
 * and store links. Every entry except the three DP sizes is a compile-time const, inlined where it
 * is used. The DP sizes are computed when the object is first initialized. EIGHT_HOURS is 8 ×
 * 3,600,000 = 28,800,000 milliseconds. A code only matches when sender and receiver use the same
 * constant.
 */
package com.dradavex.mcpclub

import android.content.res.Resources
import android.util.TypedValue

object Constants {

    /** Key of arguments passed into Intent **/
    const val INTENT_URL = "url"
    /**
     * All thirteen key strings are distinct, so an extra put under one key is never read back
     * under another.
     */
    const val INTENT_CLUB_COUPON_DETAIL = "club_coupon_detail"
    const val INTENT_HTML = "html"
    const val INTENT_TOOLBAR_TEXT = "toolbar_text"
    const val INTENT_BEACON_ITEM = "beacon_item"
    const val INTENT_NOTIFICATION_REDIRECT_TYPE = "notification_redirect_type"
    const val INTENT_GO_TO_CLUB_REGISTRATION = "go_to_club_registration"
    const val INTENT_SETTING_LOGGED_OUT = "setting_logged_out"
    const val INTENT_SETTING_TO_REGISTER = "setting_to_register"
    const val INTENT_SETTING_TO_LOGIN = "setting_to_login"
    const val INTENT_STICKER = "sticker"
    const val INTENT_STICKER_PHOTO = "sticker_photo"
    const val INTENT_IS_CLUB_STYLE = "is_club_style"

    /** Key of arguments received from notification **/
    const val REDIRECT_TYPE_BEACON_NEARBY = 101
    /**
     * Redirect types are grouped by hundreds: 101 and 102 carry beacon names, and 201 the parking
     * record.
     */
    const val REDIRECT_TYPE_BEACON_STAMP = 102
    const val REDIRECT_TYPE_PARKING_RECORD = 201

    /** Key of preference **/
    const val PREF_LANGUAGE = "pref_language"
    const val PREF_RECEIVE_PUSH = "pref_receive_push"
    const val PREF_ASKED_CLUB_IN_SPLASH = "pref_asked_club_in_splash"
    /**
     * The key string, not the constant name, is what identifies the stored value. This beacon
     * constant uses a location key, and the last two keys in this group drop the pref_ prefix.
     * Editing a string means values saved under the old string are no longer found.
     */
    const val PREF_ASKED_BEACON_IN_SPLASH = "pref_asked_location_in_splash"
    const val PREF_BEACON_DETECTION_DISTANCE = "pref_beacon_detection_distance"
    const val PREF_VERIFYING_MOBILE = "pref_verifying_mobile"
    const val PREF_VERIFYING_COUNTRY_CODE = "pref_verifying_country_code"
    const val PREF_LAST_SENT_MOBILE = "pref_last_sent_mobile"
    const val PREF_LAST_SENT_MOBILE_MS = "pref_last_sent_mobile_ms"
    const val PREF_CLUB_TOKEN = "pref_club_token"
    const val PREF_BEACON_TOKEN = "pref_beacon_token"
    const val PREF_BEACON_STAMP_RESPONSE_CACHE = "pref_beacon_stamp_response_cache"
    const val PREF_BEACON_COUPON_RESPONSE_CACHE = "pref_beacon_coupon_response_cache"
    const val PREF_BEACON_PROMO_MESSAGE_RESPONSE_CACHE = "pref_beacon_promo_message_response_cache"
    const val PREF_BEACON_BEACON_MESSAGE_RESPONSE_CACHE = "pref_beacon_beacon_message_resposne_cache"
    const val PREF_BEACON_STAMP_LAST_MODIFIED_DATE = "pref_beacon_stamp_last_modified_date"
    const val PREF_BEACON_COUPON_LAST_MODIFIED_DATE = "pref_beacon_coupon_last_modified_date"
    const val PREF_BEACON_PROMO_LAST_MODIFIED_DATE = "pref_beacon_promo_message_last_modified_date"
    const val PREF_BEACON_BEACON_LAST_MODIFIED_DATE = "pref_beacon_beacon_message_last_modified_date"
    const val PREF_MEMBER_PROFILE = "pref_member_profile"
    const val PREF_LOGGED_IN = "pref_logged_in"
    const val PREF_LAST_ACTIVATED_SUBCONTENT_ID = "last_activated_subcontent_id"
    const val PREF_FORCE_UPDATE_URL = "pref_force_update_url"
    const val PREF_MCL_API_SUB_VERSION = "pref_mcl_api_sub_version"
    const val PREF_MCL_API_MAJOR_VERSION = "pref_mcl_api_major_version"
    const val PREF_PARKING_ALARM_ON = "pref_parking_alarm_on"
    const val PREF_PARKING_ALARM_EVERYHOUR = "pref_parking_alarm_every_hour"
    const val PREF_PARKING_ALARM_EXPECTED_TIME = "pref_parking_alarm_expected_time"
    const val PREF_PARKING_ALARM_OFFSET = "pref_parking_alarm_offset"
    const val PREF_PARKING_ALARM_ENDTIME = "pref_parking_alarm_endtime"
    const val PREF_PARKING_OCTOPUS_NUMBER = "pref_parking_octopus_number"
    const val PREF_COUPON_FAVORITE_LIST = "pref_coupon_favorite_list"
    const val PREF_STICKER_REMINDER_SEEN = "sticker_reminder_seen"

    /** Key of Beacon Notification Channel **/
    const val BEACON_NOTIFICATION_CHANNEL_ID = "beaconNotification"
    const val BEACON_FOREGROUND_REGION_ID = "foregroundRegion"
    const val BEACON_BACKGROUND_REGION_ID = "backgroundRegion"
    const val BEACON_FOREGROUND_ID = 1234

    /** Key of Club Notification Channel **/
    const val CLUB_NOTIFICATION_CHANNEL_ID = "clubNotification"

    /** Key of Parking Notification Channel **/
    const val PARKING_NOTIFICATION_CHANNEL_ID = "parkingNotification"

    /** Broadcast Action **/
    const val BROADCAST_LANGUAGE_CHANGE = "3001"
    /**
     * Broadcast actions are numeric strings, 3001 to 3004 then 3007 and 3008. As strings, they
     * never equal the Int codes with the same digits below.
     */
    const val BROADCAST_BEING_LOGGED_OUT = "3002"
    const val BROADCAST_MEMBER_PROFILE_UPDATED = "3003"
    const val BROADCAST_LOCATION_PERMISSION_GRANTED = "3004"
    const val BROADCAST_BEACON_CONTENT_UPDATE = "3007"
    const val BROADCAST_BEACON_TRANSACTION_UPDATE = "3008"

    /** Locale String **/
    const val LOCALE_TC = "zh"
    /**
     * Locale codes zh and cn and language codes tc and sc are separate sets, so a value from one
     * set is not a valid value of the other.
     */
    const val LOCALE_SC = "cn"

    /** Language String **/
    const val LANGUAGE_TC = "tc"
    const val LANGUAGE_SC = "sc"

    /** Dialog Request Code **/
    const val DIALOG_CAMERA_DENIED = 2001
    /**
     * Dialog codes run 2001 to 2018, then 2998 and 2999, then 3000 to 3002, and all are distinct
     * within this group.
     */
    const val DIALOG_STORAGE_DENIED = 2002
    const val DIALOG_PARKING_TIME = 2003
    const val DIALOG_PARKING_OFFSET = 2004
    const val DIALOG_CANNOT_LOAD_REGISTRATION_CHOICES = 2005
    const val DIALOG_REGISTER_COMPLETE = 2006
    const val DIALOG_RESEND_EMAIL = 2007
    const val DIALOG_RESEND_EMAIL_COMPLETE = 2008
    const val DIALOG_CHANGE_PASSWORD_SUCCESS = 2009
    const val DIALOG_EDIT_INFO_SUCCESS = 2010
    const val DIALOG_BEACON_REDEEM_SUCCESS = 2011
    const val DIALOG_BEACON_REDEEM_FAIL = 2012
    const val DIALOG_PARKING_NOTIFICATION_REMINDER = 2013
    const val DIALOG_CLUB_COUPON_DETAIL_LOAD_ERROR = 2014
    const val DIALOG_CLUB_COUPON_CONFIRM_START_REDEEM = 2015
    const val DIALOG_CLUB_COUPON_REDEEM_SUCCESS = 2016
    const val DIALOG_CLUB_COUPON_REDEEM_FAIL = 2017
    const val DIALOG_CLUB_REGISTRATION_QUIT_CONFIRM = 2018
    const val DIALOG_GIFT_RESERVE = 3000
    const val DIALOG_GIFT_RESERVE_SUCCESS = 3001
    const val DIALOG_GIFT_RESERVE_FAIL = 3002
    const val DIALOG_BEING_LOGGED_OUT = 2998
    const val DIALOG_FORCE_UPDATE = 2999

    /** Request Code **/
    const val REQUEST_CHECK_LOCATION_SETTINGS = 2001
    /**
     * Request codes reuse dialog values: 2001 and 2002 appear in both groups, and 3001 and 3002
     * are both gift dialogs and sticker requests. A handler must therefore know which group a code
     * came from before matching it.
     */
    const val REQUEST_SETTINGS_ACTIVITY = 2002
    const val REQUEST_SELECT_STICKER = 3001
    const val REQUEST_SHARE_STICKER_PHOTO = 3002
    const val REQUEST_UNLOCK_STICKER = 3003
    const val REQUEST_SELECT_PHOTOS = 4001
    const val REQUEST_PARKING_ALARM = 5001
    const val REQUEST_SCAN_CLUB_COUPON = 6001

    /** Permission Request Code **/
    const val CAMERA_PERMISSION_CODE = 1001
    /**
     * Permission codes 1001 to 1004 sit below every dialog and request code.
     */
    const val STORAGE_PERMISSION_CODE = 1002
    const val LOCATION_PERMISSION_CODE = 1003
    const val FOREGROUND_PERMISSION_CODE = 1004

    /** DP **/
    val FOUR_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
    /**
     * Each size is the dp value times the system display density, truncated by toInt. At density
     * 2.625, FOUR_DP is 10.5 cut to 10, EIGHT_DP is 21 and SIXTEEN_DP is 42. They are computed
     * once, when the object is initialized, from Resources.getSystem(), so they follow the system
     * density rather than any app-level resource configuration.
     */
    val EIGHT_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
    val SIXTEEN_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()

    /** Eight Hours **/
    const val EIGHT_HOURS = 28800000L

    /** Store Links **/
    const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.dradavex.mcpclub&hl=zh_HK"
    /**
     * Both store links are fixed web URLs. The Play link names the app by the id
     * com.dradavex.mcpclub, which matches this file's package.
     */
    const val APP_STORE_LINK = "https://itunes.apple.com/hk/app/mcp-club/id1184828264?mt=8"

}
