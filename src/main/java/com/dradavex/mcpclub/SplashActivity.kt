package com.dradavex.mcpclub

import android.content.Intent
import android.os.Bundle
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.home.PromotionSlidesPreDownloadService
import com.dradavex.mcpclub.widget.SplashAnimationView

/**
 * Launcher: plays the splash animation while the launch promotions are fetched, then hands over
 * to MainActivity.
 */
class SplashActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_splash

    private lateinit var splashAnimationView: SplashAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splashAnimationView = findViewById(R.id.splash_animation_view)

        // The service feeds MainActivity.crazyAdList, which MainActivity waits on for its pop-up.
        startService(Intent(this, PromotionSlidesPreDownloadService::class.java))

        splashAnimationView.onSplashCompleted = {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        splashAnimationView.startSplashAnimation()
    }
}
