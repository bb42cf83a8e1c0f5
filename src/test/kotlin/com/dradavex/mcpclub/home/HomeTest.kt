/*
 * Robolectric tests of the Home tab and the screens it opens. Each test starts MainActivity
 * through home(), then waits with the inherited idleUntil and settle helpers while asynchronous
 * data binds. Views are picked by walking the shown view tree and matching their tags (an Event, a
 * Shop or a fragment Class). Fragments are picked by flattening every child fragment manager. Each
 * click is checked by the fragment or bottom tab that becomes visible, or by the intent
 * Robolectric recorded.
 */
package com.dradavex.mcpclub.home

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.events.EventsFragment
import com.dradavex.mcpclub.extensions.setOctopusNumber
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.shops.ShopDetailFragment
import com.dradavex.mcpclub.vr.VRFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    /**
     * Base address of the stub server, read from the mcp.server system property; the expected URLs
     * below are built from it.
     */
    private val server = System.getProperty("mcp.server")

    /**
     * Walks depth-first, parent before children. A view that is not shown ends the walk for its
     * whole subtree, so the pages of a hidden carousel never match.
     */
    private fun views(v: View, pred: (View) -> Boolean): List<View> {
        if (!v.isShown) return emptyList()
        val own = if (pred(v)) listOf(v) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), pred) } else emptyList()
    }

    private fun fragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /**
     * Takes the last visible match in parent-first order, so a nested or later-added fragment wins
     * over an earlier one; null when no fragment of the type is visible.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
        fragments(supportFragmentManager.fragments).filterIsInstance<T>().lastOrNull { it.isVisible }

    /** Starts the app without the launch pop-up and goes to the Home tab (the first launch opens on the Club tab). */
    private fun home(): MainActivity {
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        return launchMain().also { it.findViewById<View>(R.id.bottom_bar_button_1).performClick(); settle(300) }
    }

    /**
     * Tags carry the model a view shows (an Event or a Shop) or, for search destinations, a
     * fragment Class, so tests pick views by what they stand for instead of by id. Untagged views
     * are skipped before pred runs.
     */
    private fun MainActivity.tagged(pred: (Any) -> Boolean) = views(window.decorView) { it.tag != null && pred(it.tag) }

    @Test
    fun carouselShowsLandingEventsAndTapOpensEvent() {
        val main = home()
        idleUntil { main.tagged { it is Event }.isNotEmpty() }
        // only E1 is flagged for the landing page
        assertEquals(setOf("E1"), main.tagged { it is Event }.map { (it.tag as Event).id }.toSet())
        main.tagged { it is Event }.first().performClick()
        idleUntil { main.shown<EventsFragment>() != null }
        assertEquals("E1", main.shown<EventsFragment>()!!.arguments!!.getString("eventID"))
    }

    @Test
    fun carouselHidesWithoutLandingSlides() {
        serve("xml/tc/event_calendar.xml", "<eventsList><events></events></eventsList>")
        val main = home()
        idleUntil { main.findViewById<View>(R.id.space_when_no_promotion_slides).isShown }
        // The slides' parent container is what must be hidden, not only the slides view.
        assertFalse((main.findViewById<View>(R.id.landing_promotion_slides).parent as View).isShown)
    }

    @Test
    fun landingCardsOpenVrBannerLinkAndFacebookPost() {
        val main = home()
        idleUntil { main.findViewById<View>(R.id.cv_home_vr_banner).isShown }
        assertTrue(main.findViewById<View>(R.id.cv_home_landing_promo_banner).isShown)
        assertEquals("夏日嘉年華現正舉行，歡迎蒞臨！", main.findViewById<TextView>(R.id.tv_home_facebook_content).text.toString())

        main.findViewById<View>(R.id.iv_home_landing_promo_banner).performClick()
        // nextStartedActivity pops the oldest recorded start, so each click's intent is read right
        // after that click, before the next click adds another.
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("$server/web/webpage/tc/parkingOffer.php", it.dataString)
        }
        main.findViewById<View>(R.id.cl_home_facebook_root).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(InAppBrowserActivity::class.java.name, it.component!!.className)
            assertEquals("$server/web/webpage/tc/aboutUs.php", it.getStringExtra("url"))
        }
        // The VR banner starts no activity: it switches the bottom bar to position 4 and shows a
        // VRFragment.
        main.findViewById<View>(R.id.iv_home_vr_banner).performClick()
        settle(300)
        assertEquals(4, main.currentTabPosition)
        assertTrue(main.shown<VRFragment>() != null)
    }

    @Test
    fun parkingCardShowsElapsedTimeAndOpensRecordPage() {
        // The parking card depends on the stored Octopus number, so the number is set before
        // launch. Only the hour and minute prefix of the elapsed time is compared.
        RuntimeEnvironment.getApplication().setOctopusNumber("12345678")
        val main = home()
        val time = main.findViewById<TextView>(R.id.tv_home_parking_time)
        idleUntil { time.text.startsWith("01:35:") }
        // the card is the parking fragment's root view
        main.shown<HomeParkingFragment>()!!.view!!.performClick()
        settle(300)
        // Tapping the card selects tab position 3 and page index 1 of the parking pager, not its
        // first page.
        assertEquals(3, main.currentTabPosition)
        val parking = main.shown<ParkingFragment>()!!
        assertEquals(1, parking.view!!.findViewById<ViewPager>(R.id.vp_parking_pager).currentItem)
    }

    private fun openSearch(): MainActivity {
        val main = home()
        main.findViewById<View>(R.id.iv_base_toolbar_right).performClick()
        // Safe calls keep the wait polling until the fragment and its view exist; typing starts
        // only after the progress bar is GONE.
        idleUntil { main.shown<SearchEverythingFragment>()?.view?.findViewById<View>(R.id.pb_search_everything)?.visibility == View.GONE }
        return main
    }

    private fun MainActivity.search(text: String) {
        // single() fails unless exactly one shown search input exists. Setting the text is what
        // runs the search, and the short settle lets the results redraw.
        views(window.decorView) { it is EditText && it.id == R.id.et_search_bar_input }.single().let { (it as EditText).setText(text) }
        settle(200)
    }

    @Test
    fun searchEverythingTapsOpenEventShopAndTab() {
        val main = openSearch()
        main.search("嘉年華")
        main.tagged { it is Event }.single().performClick()
        idleUntil { main.shown<EventsFragment>() != null }
        assertEquals("E1", main.shown<EventsFragment>()!!.arguments!!.getString("eventID"))
        main.onBackPressed()
        settle(300)
        main.search("咖啡")
        main.tagged { it is Shop }.single().performClick()
        idleUntil { main.shown<ShopDetailFragment>() != null }
        assertEquals("轉角咖啡", main.findViewById<TextView>(R.id.tv_shop_detail_name).text.toString())
        main.onBackPressed()
        settle(300)
        main.search("parking")
        main.tagged { it == ParkingFragment::class.java }.single().performClick()
        settle(300)
        assertEquals(3, main.currentTabPosition)
    }

    @Test
    fun searchEverythingMatchingRules() {
        val main = openSearch()
        val result = main.findViewById<TextView>(R.id.tv_search_everything_result)
        // nothing is listed before a keyword is typed
        assertTrue(main.tagged { it is Event || it is Shop || it is Class<*> }.isEmpty())
        // destinations match their keywords case-insensitively
        main.search("PARK")
        assertEquals(listOf(ParkingFragment::class.java), main.tagged { it is Class<*> }.map { it.tag })
        // The count text uses the keyword exactly as typed ("PARK", not lower-cased) and the match
        // count, 1.
        assertEquals(main.getString(R.string.search_everything_result, "PARK", 1), result.text.toString())
        // shops and restaurants by name, in one section
        main.search("時裝")
        assertEquals(listOf("晴天時裝"), main.tagged { it is Shop }.map { (it.tag as Shop).name })
        main.search("店")
        // A Class tag's toString is "class " plus its full name, so endsWith identifies the
        // destination without importing its type.
        assertTrue(main.tagged { it is Class<*> }.any { it.tag.toString().endsWith("ShoppingDirectoryFragment") })
        // no match: empty list and a zero count
        main.search("zzz")
        assertTrue(main.tagged { it is Event || it is Shop || it is Class<*> }.isEmpty())
        assertEquals(main.getString(R.string.search_everything_result, "zzz", 0), result.text.toString())
    }

    @Test
    fun scanFromToolbarOpensScannedUrlInBrowser() {
        val main = home()
        main.findViewById<View>(R.id.iv_base_toolbar_left).performClick()
        // Robolectric only records the start, so the test builds the scanner from the recorded
        // intent.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(QRCodeScannerActivity::class.java.name, started.component!!.className)
        val scanner = Robolectric.buildActivity(QRCodeScannerActivity::class.java, started).setup().get()
        // the decoded result goes where zxing's BarcodeView hands it: the callback given to decodeContinuous
        val barcodeView = scanner.findViewById<BarcodeView>(R.id.scanner_camera_view)
        // Reflection on a private field of the library, so this depends on that field's name.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        // without the camera permission the scanner asks for it first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(scanner).nextStartedActivity.action)
        fun scan(text: String) = callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        scan("not a link")
        // Text that is not a link starts nothing and leaves the scanner open; a link opens the
        // in-app browser and finishes the scanner.
        assertNull(shadowOf(scanner).nextStartedActivity)
        assertFalse(scanner.isFinishing)
        scan("https://www.example.com/promo")
        shadowOf(scanner).nextStartedActivity.let {
            assertEquals(InAppBrowserActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.example.com/promo", it.getStringExtra("url"))
        }
        assertTrue(scanner.isFinishing)
    }
}
