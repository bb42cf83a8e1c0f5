/*
 * Parcelable contract for an ad: display flag, image and action URL.
 */
package com.dradavex.mcpclub.home

import android.os.Parcelable

interface MCPCrazyAd : Parcelable {
    var isDisplay: Boolean
    var crazyAdImage: String?
    var actionUrl: String?
}
