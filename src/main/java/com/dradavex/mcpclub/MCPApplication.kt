/*
 * Application class that holds process-wide state and starts libraries at launch.
 * attachBaseContext wraps the base context in the stored locale before onCreate runs. onCreate
 * sets the static instance, caches the language and starts the Joda, Glide, Flurry and Crashlytics
 * setups. It also sends the Firebase token to the API without waiting on the result. The companion
 * holds the singleton, the current language and a member profile that is hidden while logged out
 * and broadcast on every change.
 */
package com.dradavex.mcpclub

import android.content.Context
import android.content.Intent
import android.support.multidex.MultiDexApplication
import android.support.v4.content.LocalBroadcastManager
import com.bumptech.glide.request.target.ViewTarget
import com.crashlytics.android.Crashlytics
import com.flurry.android.FlurryAgent
import com.google.firebase.iid.FirebaseInstanceId
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.getLanguage
import com.dradavex.mcpclub.extensions.getLocaleObject
import com.dradavex.mcpclub.extensions.getLoggedIn
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.extensions.wrapInLocale
import com.dradavex.mcpclub.libraries.SelfDisposeObserver
import com.dradavex.mcpclub.model.MemberProfile
import io.fabric.sdk.android.Fabric
import net.danlew.android.joda.JodaTimeAndroid

class MCPApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context?) {
        // A null base stays null through the safe call. Otherwise the base is wrapped in the
        // locale from getLocaleObject.
        super.attachBaseContext(base?.wrapInLocale(base.getLocaleObject()))
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so get(), getApplicationContext() and the memberProfile setter work for
        // every later step.
        instance = this
        currentLanguage = getLanguage()
        JodaTimeAndroid.init(this)
        registerDevice()
        ViewTarget.setTagId(R.id.glide_image_id)
        FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY")
        Fabric.with(this, Crashlytics())
    }

    private fun registerDevice() {
        try {
            // A missing token becomes an empty string, so registration is still sent. Success is
            // ignored, and failures are only logged for debugging.
            val token = FirebaseInstanceId.getInstance().token ?: ""
            APIManager.registerDevice(this, token)
                    .subscribe(SelfDisposeObserver({

                    }, {
                        it.logDebug()
                    }))
        } catch (e: Exception) {
            e.logDebug()
        }
    }

    companion object {
        lateinit var instance: MCPApplication
        var currentLanguage = Constants.LANGUAGE_TC

        fun get(): MCPApplication {
            return instance
        }

        var memberProfile: MemberProfile? = null
            get() {
                // Reads return null whenever getLoggedIn is false, even if a profile was stored
                // earlier.
                return if (get().getLoggedIn()) field else null
            }
            set(value) {
                // Every assignment, including null, broadcasts BROADCAST_MEMBER_PROFILE_UPDATED so
                // listeners can refresh.
                field = value
                LocalBroadcastManager.getInstance(instance).sendBroadcast(Intent(Constants.BROADCAST_MEMBER_PROFILE_UPDATED))
            }

    }

    var isDontShowCrazyAd: Boolean = false
}
