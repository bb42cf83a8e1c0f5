package com.dradavex.mcpclub.fcm

import com.google.gson.annotations.SerializedName

/**
 * Holds one push payload as read by Gson: message comes from the "Notice" key, redirectType from
 * its own name. Since every parameter has a default, a missing key keeps "" or null. An explicit
 * null still gives null.
 */
data class PushNote(
        @SerializedName("Notice") var message: String? = "",
        var redirectType: Int? = null
) {
    /**
     * The redirectType codes, 0 to 16, that a push may carry.
     */
    companion object {
        const val REDIRECT_TYPE_LOGGED_OUT = 0
        const val REDIRECT_TYPE_HOME = 1
        const val REDIRECT_TYPE_EVENTS = 2
        const val REDIRECT_TYPE_CAMERA = 3
        const val REDIRECT_TYPE_VR = 4
        const val REDIRECT_TYPE_PARKING = 5
        const val REDIRECT_TYPE_COUPON = 6
        const val REDIRECT_TYPE_TRANSPORT = 7
        const val REDIRECT_TYPE_MOVIE = 8
        const val REDIRECT_TYPE_CLUB_REWARD = 9
        const val REDIRECT_TYPE_CLUB_SURPRISE = 10
        const val REDIRECT_TYPE_CLUB_COUPON = 11
        const val REDIRECT_TYPE_CLUB_NEWS = 12
        const val REDIRECT_TYPE_CLUB_MERCHANTS = 13
        const val REDIRECT_TYPE_CLUB_POINTS = 14
        const val REDIRECT_TYPE_YEAR_ROUND = 15
        const val REDIRECT_TYPE_MY_GIFTS = 16
    }
}
