/*
 * Drives the app from SplashActivity under Robolectric, using XML and JSON answers registered with
 * serve. launchFromSplash replays the launch chain, and the tests check the tab roots, the
 * first-launch tab, tab switching and Back, the date filter of the launch pop-up, and the
 * force-update dialog. serve has to be called before launching, because the pre-download service
 * fetches popup.xml during the launch.
 */
package com.dradavex.mcpclub

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dradavex.mcpclub.club.auth.ClubLoginFragment
import com.dradavex.mcpclub.dialog.CrazyAdDialog
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.home.HomeFragment
import com.dradavex.mcpclub.home.MCPCrazyAd
import com.dradavex.mcpclub.home.PromotionSlidesPreDownloadService
import com.dradavex.mcpclub.menu.MenuFragment
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.shops.ShoppingDirectoryFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** J1–J3: the launcher, MainActivity's five tabs, Back and the launch pop-up. */
class AppStartTest : AppTest() {

    /**
     * Runs before every test, and is also called by hand in the middle of popUpShowsOnlyCurrentAds
     * to imitate a second process start.
     */
    @Before
    fun newProcess() {
        // The list lives in a companion object: a new process starts without one.
        MainActivity.crazyAdList = BehaviorSubject.create()
    }

    /** Runs the launcher as the system would: its pre-download service, its animation, then MainActivity. */
    private fun launchFromSplash(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric only records a started service, so the test runs the IntentService itself
        // with the exact intent the splash sent.
        val serviceIntent = shadowOf(splash).nextStartedService
        assertEquals(PromotionSlidesPreDownloadService::class.java.name, serviceIntent.component!!.className)
        Robolectric.buildIntentService(PromotionSlidesPreDownloadService::class.java, serviceIntent).create().handleIntent()
        // Advances the main looper until the splash asks for its next activity, which happens
        // after its animation.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(splash.isFinishing)
        // MainActivity is built from the intent the splash sent, so any extras carry through;
        // settle(500) then lets the launch finish.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { settle(500) }
    }

    /**
     * Moves the paused main looper's clock forward by ms, running every task that falls due within
     * that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun MainActivity.root(container: Int) = supportFragmentManager.findFragmentById(container)

    /**
     * The 400 ms gives fragment transactions and tab animations time to finish before the test
     * asserts anything.
     */
    private fun MainActivity.tab(button: Int) {
        findViewById<View>(button).performClick()
        idle(400)
    }

    /**
     * One popup entry, with the id also used as its title. The start and end dates use dd/MM/yyyy,
     * the same pattern as fmt in popUpShowsOnlyCurrentAds.
     */
    private fun crazyAd(id: String, from: String, to: String) =
        "<popup><popID>$id</popID><popTitle>$id</popTitle><popMobilePath>/xml/images/orange.png</popMobilePath>" +
            "<popURL></popURL><display>1</display><popStarts>$from</popStarts><popEnds>$to</popEnds><site>0</site></popup>"

    private fun popupXml(vararg ads: String) = "<LandingSlider>${ads.joinToString("")}</LandingSlider>"

    private fun crazyAdDialog(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("CrazyAd") as CrazyAdDialog?

    @Test
    fun launcherOpensMainWithEveryTabRootAndClubOnFirstLaunchOnly() {
        // An empty LandingSlider means the service stores an empty ad list.
        serve("xml/tc/popup.xml", popupXml())
        val main = launchFromSplash()
        assertTrue(main.root(R.id.fragment_container1) is HomeFragment)
        assertTrue(main.root(R.id.fragment_container2) is ClubLoginFragment)
        assertTrue(main.root(R.id.fragment_container3) is ShoppingDirectoryFragment)
        assertTrue(main.root(R.id.fragment_container4) is ParkingFragment)
        assertTrue(main.root(R.id.fragment_container5) is MenuFragment)
        // First launch: the Club tab, once
        assertEquals(1, main.currentTabPosition)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_container2).visibility)
        // Hidden tab containers are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.fragment_container1).visibility)
        // The service fetched an empty list: no pop-up
        assertEquals(emptyList<MCPCrazyAd>(), MainActivity.crazyAdList.value)
        assertNull(crazyAdDialog(main))

        // A second launch in the same test finds the first launch already recorded, so Home (index
        // 0) opens.
        val second = launchFromSplash()
        assertEquals(0, second.currentTabPosition)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.fragment_container1).visibility)
    }

    @Test
    fun tabsSwitchResetAndBackPopsThenQuitsOnSecondPress() {
        serve("xml/tc/popup.xml", popupXml())
        val main = launchFromSplash()
        // bottom_bar_button_1 is tab position 0.
        main.tab(R.id.bottom_bar_button_1)
        assertEquals(0, main.currentTabPosition)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_container1).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.fragment_container2).visibility)

        // A Menu tile pushes a screen on the Menu tab; Back pops it
        main.tab(R.id.bottom_bar_button_5)
        val menuRoot = main.root(R.id.fragment_container5)
        main.findViewById<View>(R.id.menu_item_events).performClick()
        idle(400)
        assertTrue(main.root(R.id.fragment_container5) is EventsFragment)
        main.onBackPressed()
        idle(400)
        // The identity check shows that Back returned to the same root instance, not a rebuilt
        // one.
        assertTrue(main.root(R.id.fragment_container5) === menuRoot)
        assertFalse(main.isFinishing)

        // Re-tapping the tab with a pushed screen resets it to a fresh root
        main.findViewById<View>(R.id.menu_item_events).performClick()
        idle(400)
        main.tab(R.id.bottom_bar_button_5)
        val freshRoot = main.root(R.id.fragment_container5)
        assertTrue(freshRoot is MenuFragment && freshRoot !== menuRoot)

        // Back on a root: the toast; a press within 300 ms is ignored; after 2 s it locks again
        main.onBackPressed()
        // Timeline: the first press shows the toast, and the immediate second press falls inside
        // 300 ms and is ignored. After 2100 ms (more than 2 s) the next press only shows the toast
        // again. A press 400 ms later lies between 300 ms and 2 s, so it quits.
        assertEquals(main.getString(R.string.quit_app_toast), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertFalse(main.isFinishing)
        idle(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        idle(400)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun popUpShowsOnlyCurrentAds() {
        // Dates are computed from today so the test does not age. OLD ended two days ago, and NOW
        // runs from yesterday to a year ahead.
        val fmt = SimpleDateFormat("dd/MM/yyyy")
        val yesterday = fmt.format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        val nextYear = fmt.format(Calendar.getInstance().apply { add(Calendar.YEAR, 1) }.time)
        val expired = crazyAd("OLD", "01/01/2020", fmt.format(Calendar.getInstance().apply { add(Calendar.DATE, -2) }.time))

        serve("xml/tc/popup.xml", popupXml(expired))
        val first = launchFromSplash()
        // An expired ad is dropped, which leaves an empty list rather than null.
        assertEquals(0, MainActivity.crazyAdList.value!!.size)
        assertNull(crazyAdDialog(first))

        newProcess()
        serve("xml/tc/popup.xml", popupXml(expired, crazyAd("NOW", yesterday, nextYear)))
        val main = launchFromSplash()
        val dialog = crazyAdDialog(main)!!
        assertTrue(dialog.dialog.isShowing)
        // Only NOW survives the filter, so the pager holds exactly one page.
        assertEquals(1, dialog.viewPager.adapter!!.count)
        // The close button is expected to be visible once 3500 ms have passed.
        idle(3500)
        val close = dialog.view!!.findViewById<View>(R.id.iv_crazy_ad_cancel)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        idle(100)
        // After the click and 100 ms, no fragment with the "CrazyAd" tag is left.
        assertNull(crazyAdDialog(main))
    }

    @Test
    fun updateAlertKeepsTheLauncherOnTheForceUpdateDialogWhoseButtonOpensTheStore() {
        serve("xml/tc/popup.xml", popupXml())
        // Reads the stub server's tc.json and raises minAppVersion from 3.0 to 9.0, so the version
        // check asks for a forced update.
        val gravitas = File(System.getProperty("mcp.data", "stubs/server/data"), "gravitas/tc.json").readText()
        serve("gravitas/tc.json", gravitas.replace("\"minAppVersion\": \"3.0\"", "\"minAppVersion\": \"9.0\""))
        // the registration runs on the calling thread, so its answer is in before the animation ends
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // The finally block restores the IO scheduler even if setup throws, so later tests do not
        // run IO work on the calling thread.
        val splash = try {
            Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // 2000 ms covers the splash animation. The splash then has started no activity and is not
        // finishing, which means it stays on the dialog.
        idle(2000)
        val dialog = splash.supportFragmentManager.findFragmentByTag("Force Update")!!
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        dialog.view!!.findViewById<View>(R.id.tv_dialog_positive).performClick()
        // The positive button is expected to open a VIEW intent on the store's market URI for this
        // package.
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.dradavex.mcpclub", store.dataString)
    }
}
