/*
 * Forwards each refreshed Firebase instance ID token to the server: onTokenRefresh reads the
 * current token and passes it to APIManager.registerDevice, whose result is observed only to log
 * failures at debug level.
 */
package com.dradavex.mcpclub.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.libraries.SelfDisposeObserver

/**
 * 服務類別，負責註冊FCM令牌
 */
class MCPFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        val refreshedToken = FirebaseInstanceId.getInstance().token
        // A null token sends nothing, and no retry is made here.
        if (refreshedToken != null)
            sendRefreshedTokenToServer(refreshedToken)
    }

    private fun sendRefreshedTokenToServer(newToken: String) {
        APIManager.registerDevice(this, newToken).subscribe(
                SelfDisposeObserver({}, { it.logDebug() })
        )
    }
}
