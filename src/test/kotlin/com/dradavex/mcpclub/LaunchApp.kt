package com.dradavex.mcpclub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradavex.mcpclub.dialog.CrazyAdDialog
import com.dradavex.mcpclub.home.PromotionSlidesPreDownloadService
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app: the local server (started by MallTestRunner, data folder -Dmcp.data or stubs/server/data), the
 * launcher activity, the service it starts (run as Android would), then MainActivity as the launcher hands over to
 * it. Prints the visible texts and whether the launch pop-up shows, and writes target/screens/launch.png and the
 * pop-up's window to target/screens/popup.png. Run with: mvn -B -ntp test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {

    @Test
    fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash only asks for the service to start; Robolectric does not run it, so it is
        // built from that intent and its work is done by hand.
        val service = shadowOf(splash).nextStartedService
        Robolectric.buildIntentService(PromotionSlidesPreDownloadService::class.java, service).create().handleIntent()
        // Peeks rather than takes, so the same intent is still there for nextStartedActivity to
        // hand to MainActivity.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle(3000)
        val root = main.window.decorView
        println("Visible texts:")
        printTexts(root)
        screenshot(root, "launch")
        val popup = main.supportFragmentManager.findFragmentByTag("CrazyAd") as CrazyAdDialog?
        if (popup == null) println("Launch pop-up: not shown")
        else {
            println("Launch pop-up: shown, ${popup.viewPager.adapter?.count ?: 0} pages")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)) // its close button comes after 3 s
            screenshot(popup.dialog.window!!.decorView, "popup")
        }
    }

    private fun screenshot(root: View, name: String) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A hidden view's whole subtree is skipped, even children that are themselves set visible.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
