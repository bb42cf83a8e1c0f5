package com.dradavex.mcpclub.push

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.camera.CameraFragment
import com.dradavex.mcpclub.club.auth.ClubLoginFragment
import com.dradavex.mcpclub.coupon.CouponListFragment
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.extensions.getLoggedIn
import com.dradavex.mcpclub.extensions.setLoggedIn
import com.dradavex.mcpclub.extensions.setReceivePush
import com.dradavex.mcpclub.fcm.MCPFirebaseInstanceIDService
import com.dradavex.mcpclub.fcm.MCPFirebaseMessagingService
import com.dradavex.mcpclub.ibeacon.BeaconFragment
import com.dradavex.mcpclub.menu.MenuFragment
import com.dradavex.mcpclub.movie.MovieFragment
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.transport.TransportationFragment
import com.dradavex.mcpclub.vr.VRFragment
import com.google.firebase.iid.FirebaseInstanceIdService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

class PushTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    private var profileChanges = 0
    private val profileCounter = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) { profileChanges++ }
    }

    @After
    fun destroyActivities() {
        // MainActivity's "3002" receiver and the beacon screens of redirects 101/102 use the JVM-wide
        // LocalBroadcastManager and beacon managers.
        controllers.forEach { it.pause().stop().destroy() }
        // Removed after every test so the receiver and its count do not carry into the next one.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(profileCounter)
    }

    /** Starts MainActivity (as the launcher or a notification's tap does) without the launch pop-up. */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> {
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        // Added to the list before settling, so it is destroyed even if the settle throws.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controllers += it; settle(500) }
    }

    /** What the push service hands to the app for a data message. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MCPFirebaseMessagingService::class.java,
            Intent().apply { data.forEach { (k, v) -> putExtra(k, v) } }).create().startCommand(0, 1)

    /**
     * Tests read this right after push returns, so handling a message must be finished by then.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Uses the same extra a notification's tap intent carries.
     */
    private fun redirect(type: Int) = Intent(app, MainActivity::class.java).putExtra("notification_redirect_type", type)

    /** The fragment shown in tab [tab]'s container. */
    private fun MainActivity.onTab(tab: Int): Fragment? = supportFragmentManager.findFragmentById(
        listOf(R.id.fragment_container1, R.id.fragment_container2, R.id.fragment_container3, R.id.fragment_container4, R.id.fragment_container5)[tab])

    // J37: a data message posts the club notification; its tap opens the message's target
    @Test
    fun pushMessagePostsNotificationWhoseTapOpensTheTarget() {
        val before = System.currentTimeMillis()
        push("Notice" to "新活動登場", "redirectType" to "2")
        val after = System.currentTimeMillis()
        val notification = notifications.single()
        // its id is the last six digits of the time it was posted
        val id = app.getSystemService(NotificationManager::class.java).activeNotifications.single().id
        // The posting time is only known to lie between before and after: a post at 5_123_456_789
        // ms would get id 456789.
        assertTrue("$id", (before..after).any { it % 1_000_000 == id.toLong() })
        assertEquals("clubNotification", notification.channelId)
        assertEquals("新活動登場", notification.extras.getString(Notification.EXTRA_TEXT))

        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val main = start(tap).get()
        assertEquals(4, main.currentTabPosition)
        assertTrue(main.onTab(4) is EventsFragment)
    }

    // J37 error paths: push turned off, and a payload that does not parse, post nothing
    @Test
    fun noNotificationWhenPushIsOffOrPayloadUnparsable() {
        // "abc" is not a number, so the payload is dropped.
        push("Notice" to "壞訊息", "redirectType" to "abc")
        app.setReceivePush(false)
        push("Notice" to "關了", "redirectType" to "1")
        assertTrue(notifications.isEmpty())
    }

    // J37: token refresh registers the device again
    @Test
    fun tokenRefreshRegistersTheDevice() {
        // a device id the app's own start did not register
        val uuid = "push-refresh-${System.nanoTime()}"
        // A fresh ANDROID_ID each run, so the server has not seen this device before.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, uuid)
        // the registration's network call runs on the calling thread, so it is done when the service returns
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            Robolectric.buildService(MCPFirebaseInstanceIDService::class.java,
                Intent().putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "token-1")).create().startCommand(0, 1)
        } finally {
            // Cleared in finally so other tests get the real io scheduler back, even if the
            // service throws.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // asking the server again: the device is no longer new
        val conn = URL("${System.getProperty("mcp.server").trimEnd('/')}/web/api/tc/regDevice").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("uuid=$uuid&pushNotificationToken=x".toByteArray()) }
        // The server creates a device only the first time, so isCreate false shows the refresh
        // registered this uuid.
        assertTrue(conn.inputStream.reader().readText().contains("\"isCreate\":false"))
    }

    // J10: redirect 0 and the broadcast "3002" reset the Club tab to the login screen
    @Test
    fun forcedLogoutResetsClubTab() {
        app.setLoggedIn(true)
        // Registered before the activity starts so no "3003" broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(profileCounter, IntentFilter("3003"))
        val controller = start()
        val main = controller.get()
        val first = main.onTab(1)
        controller.newIntent(redirect(0))
        settle(300)
        assertFalse(app.getLoggedIn())
        // Exactly one "3003" broadcast for the logout.
        assertEquals(1, profileChanges)
        val second = main.onTab(1)
        assertTrue(second is ClubLoginFragment)
        // The tab gets a new login fragment rather than reusing the old screen.
        assertNotSame(first, second)

        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("3002"))
        settle(300)
        assertTrue(main.onTab(1) is ClubLoginFragment)
        assertNotSame(second, main.onTab(1))
        // the login screen is the tab's only entry: Back arms the quit toast instead of going back
        val login = main.onTab(1)
        main.onBackPressed()
        settle(300)
        assertEquals(main.getString(R.string.quit_app_toast), ShadowToast.getTextOfLatestToast())
        assertSame(login, main.onTab(1))
    }

    // J9: the Club tab's link opens the coin app's store page, or the web page without a store app
    @Test
    fun clubLinkOpensStoreOrWebPage() {
        val main = start().get()
        // the first launch opens on the Club tab
        assertEquals(1, main.currentTabPosition)
        val link = main.findViewById<View>(R.id.tv_open_hcoin)
        val market = Uri.parse("market://details?id=com.dradavex.hcoins")
        val web = Uri.parse("https://play.google.com/store/apps/details?id=com.dradavex.hcoins")
        // only apps installed on the device can take an intent: a browser, later a store app
        shadowOf(app).checkActivities(true)
        fun install(uri: Uri, pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })
        install(web, "com.android.chrome")

        link.performClick()
        // With only a browser, the market link does not resolve, so the web URL opens.
        assertEquals(web, shadowOf(app).nextStartedActivity.data)

        install(market, "com.android.vending")
        link.performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(market, it.data)
        }
    }

    // J37: redirect 5 brings the Parking tab back to its root from a screen pushed above it
    @Test
    fun parkingRedirectShowsTheTabRoot() {
        val controller = start()
        val main = controller.get()
        val root = main.onTab(3)!!
        main.pushFragment(3, ParkingFragment.newInstance(2), true, true)
        settle(300)
        controller.newIntent(redirect(5))
        settle(300)
        // The same root instance is shown again, not a new one.
        assertSame(root, main.onTab(3))
        assertEquals(View.VISIBLE, root.view!!.visibility)
    }

    // J37: each redirect code opens its target; Menu-tab targets sit on the Menu root; codes 9-15 are ignored
    @Test
    fun eachRedirectCodeOpensItsTarget() {
        val controller = start()
        val main = controller.get()
        val menuTargets = mapOf(2 to EventsFragment::class, 3 to CameraFragment::class, 4 to VRFragment::class,
            6 to CouponListFragment::class, 7 to TransportationFragment::class, 8 to MovieFragment::class,
            101 to BeaconFragment::class, 102 to BeaconFragment::class, 201 to ParkingFragment::class)
        for ((code, target) in menuTargets) {
            controller.newIntent(redirect(code))
            settle(300)
            assertEquals("code $code", 4, main.currentTabPosition)
            assertTrue("code $code", target.isInstance(main.onTab(4)))
            // 101/102 open the beacons' first and second pages
            if (code > 100 && code < 200) assertEquals(code - 101, main.onTab(4)!!.view!!.findViewById<ViewPager>(R.id.vp_beacon_pager).currentItem)
        }
        // 201 opens the parking record page
        assertEquals(1, main.onTab(4)!!.view!!.findViewById<ViewPager>(R.id.vp_parking_pager).currentItem)
        // the Menu tab was trimmed to its root before each push
        main.onBackPressed()
        settle(300)
        // A single Back lands on the Menu root, so each push replaced what the earlier code had
        // left there.
        assertTrue(main.onTab(4) is MenuFragment)

        // 16 moves to tab 1 first, so codes 9–15, which change nothing, are checked against an
        // unchanged tab 1.
        for ((code, tab) in listOf(1 to 0, 5 to 3, 16 to 1) + (9..15).map { it to 1 }) {
            controller.newIntent(redirect(code))
            settle(300)
            assertEquals("code $code", tab, main.currentTabPosition)
        }
        assertTrue(main.onTab(3) is ParkingFragment)
    }
}
