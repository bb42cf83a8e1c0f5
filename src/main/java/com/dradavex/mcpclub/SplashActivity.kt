package com.dradavex.mcpclub

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.extensions.checkPermission
import com.dradavex.mcpclub.extensions.hasAskedBeaconRelatedStuffsInSplash
import com.dradavex.mcpclub.extensions.setAskedBeaconRelatedStuffsInSplash
import com.dradavex.mcpclub.home.PromotionSlidesPreDownloadService
import com.dradavex.mcpclub.ibeacon.MCPBeaconManager
import com.dradavex.mcpclub.widget.SplashAnimationView
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Launcher: plays the splash animation while the launch promotions are fetched, then hands over
 * to MainActivity.
 */
class SplashActivity : BaseActivity() {

    /**
     * The splash layout must contain splash_animation_view, which onCreate looks up.
     */
    override val layoutRes: Int = R.layout.activity_splash

    private lateinit var splashAnimationView: SplashAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splashAnimationView = findViewById(R.id.splash_animation_view)

        // The service feeds MainActivity.crazyAdList, which MainActivity waits on for its pop-up.
        startService(Intent(this, PromotionSlidesPreDownloadService::class.java))

        // The first touch of MCPBeaconManager registers the device with the beacon service, so its token is
        // there before the beacon screens call with it; the location ask for the beacons comes once, here.
        if (MCPBeaconManager.hasBLE(this) && !hasAskedBeaconRelatedStuffsInSplash()) {
            checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION)
            // Marked as asked whatever the answer, so this check runs at most once in the splash.
            setAskedBeaconRelatedStuffsInSplash(true)
        }

        // Registered through an APIResponseObserver, so that an update alert from the server shows the
        // force-update dialog (2999) here; the launcher then stays on it instead of opening MainActivity.
        APIManager.registerDevice(this, FirebaseInstanceId.getInstance().token ?: "")
                .subscribe(APIResponseObserver<Boolean>(this, showErrorDialog = false) {})

        // While the force-update dialog is showing, the end of the animation does nothing, so the
        // launcher stays on that dialog.
        splashAnimationView.onSplashCompleted = {
            if (supportFragmentManager.findFragmentByTag("Force Update") == null) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        // Started only after the completion callback is in place.
        splashAnimationView.startSplashAnimation()
    }
}
