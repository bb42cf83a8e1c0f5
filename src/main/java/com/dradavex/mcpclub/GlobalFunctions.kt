/*
 * Shared top-level helpers: a trimmed version-name string, the application context taken from the
 * MCPApplication singleton, and setters that give any number of views the same visibility.
 */
package com.dradavex.mcpclub

import android.content.Context
import android.view.View

fun getAppVersionName(): String {
    val versionName = "3.2"
    // Keeps one character after the last dot: for "3.2" lastIndexOf is 1, so substring(0, 3)
    // returns "3.2" unchanged.
    var trimmedVersionName = versionName.substring(0, versionName.lastIndexOf(".") + 2)
    if (trimmedVersionName.contains("(")) {
        trimmedVersionName = versionName.substring(0, versionName.indexOf("("))
    }
    return trimmedVersionName
}

fun getApplicationContext(): Context {
    // Only valid once MCPApplication.onCreate has assigned instance.
    return MCPApplication.get()
}

fun setGone(vararg views: View) {
    for (view in views) {
        view.visibility = View.GONE
    }
}

fun setVisible(vararg views: View) {
    for (view in views) {
        view.visibility = View.VISIBLE
    }
}

fun setInvisible(vararg views: View) {
    for (view in views) {
        view.visibility = View.INVISIBLE
    }
}
