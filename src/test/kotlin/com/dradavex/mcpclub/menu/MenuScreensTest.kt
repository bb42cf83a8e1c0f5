/*
 * Robolectric tests that open screens reached from the main activity's fifth bottom-bar tab
 * (events, coupons, movies, VR, transport, about us) and check what they show, the intents they
 * start and the URLs their web views load. Each test calls openTile, which launches a new
 * MainActivity into `main` and clicks through to one tile; every later lookup walks the views
 * shown at that moment, so lookups made after settle or idleUntil see the screen as it has become.
 * Started intents are read from `main`'s shadow in the order they were started.
 */
package com.dradavex.mcpclub.menu

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.asksira.dropdownview.DropDownView
import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.WebViewOnlyActivity
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.vr.VRBrowserActivity
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL

class MenuScreensTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * Read on each access and stripped of trailing slashes, so "$server/web/..." never holds a
     * double slash. The mcp.server property must be set, because trimEnd is called on the result.
     */
    private val server get() = System.getProperty("mcp.server").trimEnd('/')

    /**
     * Runs before every test, so each launch gets an empty LandingSlider for the popup path and
     * nothing sits over the views the tests click.
     */
    @Before
    fun noPopup() = serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")

    /**
     * Pre-order walk that collects a view and then its children, skipping any view that is not
     * shown together with its whole subtree. The default root is `main`'s decor view, so `main`
     * must already be set. Views in a separate window, such as a popup, are only reached by
     * passing that window's content view as the root.
     */
    private fun views(v: View = main.window.decorView, out: MutableList<View> = mutableListOf()): List<View> {
        if (v.isShown) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * Returns the first shown match in walk order and throws if no shown view has this id.
     */
    private fun view(id: Int) = views().first { it.id == id }
    /**
     * Includes TextView subclasses, so button labels are in the list too.
     */
    private fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Also matches a RecyclerView whose parent has the id, so the helper works whether the id is
     * on the list or on a wrapper around it.
     */
    private fun list(id: Int) = views().filterIsInstance<RecyclerView>().first { (it.parent as View).id == id || it.id == id }

    /** Menu tab (tab 5) -> the tile [tile]. */
    private fun openTile(tile: Int) {
        // Replaces `main`, so helpers called with no root look at the newest activity.
        main = launchMain()
        view(R.id.bottom_bar_button_5).performClick()
        settle(300)
        view(tile).performClick()
        settle(300)
    }

    /**
     * Only rows currently laid out as children, not every adapter item, so index 0 is the first
     * attached row.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    /**
     * Each call removes the intent it returns from the shadow's queue, so consecutive calls yield
     * the started activities in order.
     */
    private fun nextStarted(): Intent = shadowOf(main).nextStartedActivity

    /** Taps [dropDown], then the option at [position] in the list it opens in a popup window, which closes. */
    private fun choose(dropDown: DropDownView, position: Int) {
        dropDown.performClick()
        // The drop-down opens its options in a popup window outside the decor view, so it is found
        // through the application shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // Assumes the popup's TextViews are exactly its options in order, so position 0 is the
        // first option.
        views(popup.contentView).filterIsInstance<TextView>()[position].performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun eventsFilterDetailsAndShare() {
        // Three events, one per category code, with BOTH meant to match either mall filter.
        serve("xml/tc/event_calendar.xml", """<?xml version="1.0" encoding="utf-8"?><eventsList><events>
            <event><id>E1</id><title>Central fair</title><CatCode>CENTRAL</CatCode><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><img>/xml/images/blue.png</img>
              <details><![CDATA[<p>fair</p>]]></details></event>
            <event><id>E2</id><title>Discovery workshop</title><CatCode>DISCOVERY</CatCode><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><img>/xml/images/orange.png</img>
              <details><![CDATA[<p>workshop</p>]]></details></event>
            <event><id>E3</id><title>Both malls sale</title><CatCode>BOTH</CatCode><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><img>/xml/images/blue.png</img>
              <details><![CDATA[<p>sale</p>]]></details></event>
            </events></eventsList>""")
        openTile(R.id.menu_item_events)
        val gallery = list(R.id.rv_promotions_gallery)
        // Waits for all three items and for the first title to be on screen before the detail is
        // read.
        idleUntil { gallery.adapter?.itemCount == 3 && "Central fair" in texts() }
        val detail = view(R.id.wv_promotions_detail) as WebViewSuite
        // The detail web view holds the first event's details HTML.
        assertTrue(shadowOf(detail.webView).lastLoadData.data.contains("fair"))

        val dropDown = view(R.id.dropDown_promotions_filter) as DropDownView
        fun pick(position: Int): Int { choose(dropDown, position); settle(200); return gallery.adapter!!.itemCount }
        assertEquals(2, pick(1)) // central: CENTRAL + BOTH
        assertEquals(2, pick(2)) // discovery: DISCOVERY + BOTH
        // Option 0 brings back all three events.
        assertEquals(3, pick(0))

        // With the filter back on all, the share button shares the first event, E1.
        view(R.id.iv_base_toolbar_right).performClick()
        val share = nextStarted()
        assertEquals(Intent.ACTION_SEND, share.action)
        // Share text is the title, a blank line, then a page URL ending in the event id.
        assertEquals("Central fair\n\nhttps://www.shoppingmall.example/tc/central/events-promotions/promotions/E1",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    // a single event: the dot under the gallery is its own, highlighted
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun singleEventHighlightsItsDot() {
        serve("xml/tc/event_calendar.xml", """<?xml version="1.0" encoding="utf-8"?><eventsList><events>
            <event><id>E1</id><title>Central fair</title><CatCode>CENTRAL</CatCode><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><img>/xml/images/blue.png</img>
              <details><![CDATA[<p>fair</p>]]></details></event>
            </events></eventsList>""")
        openTile(R.id.menu_item_events)
        val gallery = list(R.id.rv_promotions_gallery)
        idleUntil { gallery.childCount == 1 }
        // NATIVE graphics mode is needed for draw to put real pixels in the bitmap.
        val bitmap = Bitmap.createBitmap(gallery.width, gallery.height, Bitmap.Config.ARGB_8888)
        gallery.draw(Canvas(bitmap))
        // Samples the horizontal centre, 12 dp above the bottom edge, where the lone dot should be
        // drawn in the accent colour.
        assertEquals(main.getColor(R.color.accent), bitmap.getPixel(gallery.width / 2, gallery.height - 12.dp()))
    }

    @Test
    fun couponsFilterFavouritesDetailAndRestart() {
        // No serve call here, so the two coupons come from the server's own coupon data.
        openTile(R.id.menu_item_coupons)
        val rv = list(R.id.rv_coupon_recycler)
        idleUntil { rv.adapter?.itemCount == 2 && rv.childCount == 2 }
        val dropDown = view(R.id.dropdown_coupon_filter) as DropDownView
        choose(dropDown, 1) // 時裝 (id 11)
        settle(300)
        assertEquals(1, rv.adapter!!.itemCount)
        choose(dropDown, 0) // all
        settle(300)
        assertEquals(2, rv.adapter!!.itemCount)

        // heart on the first coupon (C1, Central)
        val heart = rows(rv)[0].findViewById<android.widget.ImageView>(R.id.iv_coupon_favorite_button)
        heart.performClick()
        // createdFromResId tells which drawable the heart now shows.
        assertEquals(R.drawable.btn_fav_on_1, shadowOf(heart.drawable).createdFromResId)

        view(R.id.iv_base_toolbar_right).performClick() // favourites
        settle(500)
        val favs = list(R.id.rv_the_only_recyclerview)
        // The favourites list holds only the hearted coupon.
        idleUntil { favs.childCount == 1 }
        rows(favs)[0].performClick()
        settle(500)
        val shown = texts()
        // The assertion message is the full text list, so a failure shows what was on screen.
        assertTrue(shown.toString(), "晴天時裝" in shown && shown.any { it.endsWith("301") } && shown.any { "每人限用一次" in it })

        // a new activity reads the favourite back from preferences
        main.finish()
        // Opening coupons again builds a new activity, so any favourite still shown must have been
        // read back from storage.
        openTile(R.id.menu_item_coupons)
        val rv2 = list(R.id.rv_coupon_recycler)
        idleUntil { rv2.childCount == 2 }
        val hearts = rows(rv2).map { shadowOf(it.findViewById<android.widget.ImageView>(R.id.iv_coupon_favorite_button).drawable).createdFromResId }
        // The first row is on and the second off; each state uses its own drawable.
        assertEquals(listOf(R.drawable.btn_fav_on_1, R.drawable.btn_fav_off_2), hearts)
        rows(rv2)[0].findViewById<View>(R.id.iv_coupon_favorite_button).performClick() // toggled off again
        view(R.id.iv_base_toolbar_right).performClick()
        settle(500)
        // After toggling off, the favourites screen has no items.
        assertEquals(0, list(R.id.rv_the_only_recyclerview).adapter!!.itemCount)
    }

    @Test
    fun moviesDetailAndBuy() {
        openTile(R.id.menu_item_movies)
        val rv = list(R.id.rv_the_only_recyclerview)
        // Both movies must be laid out before their titles are checked.
        idleUntil { rv.childCount == 2 }
        assertTrue(texts().containsAll(listOf("星際旅程 2D", "小熊歷險記 3D")))
        rows(rv)[0].performClick()
        // Tapping a row loads its details; waiting for the director's name means the detail has
        // arrived.
        idleUntil { "陳導演" in texts() }
        assertTrue(texts().containsAll(listOf("星際旅程 2D", "2024-07-01", "IIA", "李演員, 張演員")))
        view(R.id.btn_movie_purchase).performClick()
        val buy = nextStarted()
        // Buying opens the in-app browser with the ticketing URL in the "url" extra.
        assertEquals(InAppBrowserActivity::class.java.name, buy.component!!.className)
        assertEquals("https://m.mclcinema.com/Ticketing/MovieSet?lang=1&cid=002&moviesetid=101", buy.getStringExtra("url"))
    }

    @Test
    fun vrListShareAndTour() {
        openTile(R.id.menu_item_vr)
        val rv = list(R.id.rv_the_only_recyclerview)
        idleUntil { rv.childCount == 2 }
        val row = rows(rv)[0]
        val section = row.findViewById<ExpandableLayout>(R.id.el_vr_content_section)
        // A row starts collapsed; clicking its title expands the section.
        assertEquals(ExpandableLayout.State.COLLAPSED, section.state)
        row.findViewById<View>(R.id.tv_vr_title).performClick()
        settle(500)
        assertEquals(ExpandableLayout.State.EXPANDED, section.state)

        row.findViewById<View>(R.id.iv_vr_share).performClick()
        val link = "$server/web/webpage/vr/tour.php?id=v1"
        // The share text, like the event share, is the title, a blank line and the tour link.
        assertEquals("中庭\n\n$link", nextStarted().getStringExtra(Intent.EXTRA_TEXT))

        row.findViewById<View>(R.id.iv_vr_img).performClick()
        val tour = nextStarted()
        assertEquals(VRBrowserActivity::class.java.name, tour.component!!.className)
        // Building VRBrowserActivity from the captured intent shows that the intent alone brings
        // it to load the tour link.
        val browser = Robolectric.buildActivity(VRBrowserActivity::class.java, tour).setup().get()
        val suite = browser.findViewById<WebViewSuite>(R.id.wv_in_app_browser)
        assertEquals(link, shadowOf(suite.webView).lastLoadedUrl)

        // turned to landscape, the tour opens the cardboard page, which the server has too
        RuntimeEnvironment.setQualifiers("+land")
        val turned = Robolectric.buildActivity(VRBrowserActivity::class.java, tour).setup().get()
        val cardboard = shadowOf(turned.findViewById<WebViewSuite>(R.id.wv_in_app_browser).webView).lastLoadedUrl
        assertEquals("$server/web/webpage/cardboard/tour.php?id=v1", cardboard)
        // A live request: the test needs the server at mcp.server to be reachable.
        assertEquals(200, (URL(cardboard).openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun webPagesLoadTheirUrls() {
        val pages = "$server/web/webpage/tc"
        openTile(R.id.menu_item_transport)
        val tabs = view(R.id.tl_transportation_tabs) as TabLayout
        // Selects each of the four tabs and gathers the URLs of the web views shown in the pager.
        // Pages kept by the pager can show up more than once, so the set removes repeats before
        // comparison.
        val loaded = (0 until 4).map { i ->
            tabs.getTabAt(i)!!.select()
            settle(200)
            val pager = view(R.id.vp_transportation_pager) as ViewGroup
            views(pager).filterIsInstance<WebViewSuite>().map { shadowOf(it.webView).lastLoadedUrl }
        }.flatten().toSet()
        // Set equality requires all four pages, each with noBG=1, and no other URL.
        assertEquals(setOf("transportMTR", "transportBus", "transportMiniBus", "transportShuttleBus")
            .map { "$pages/$it.php?noBG=1" }.toSet(), loaded)

        // Back returns to the menu tiles so the about-us tile can be clicked.
        main.onBackPressed()
        settle(300)
        view(R.id.menu_item_about_us).performClick()
        settle(300)
        // single fails unless exactly one web view is shown.
        val about = views().filterIsInstance<WebViewSuite>().single()
        assertEquals("$pages/aboutUs.php?noBG=1", shadowOf(about.webView).lastLoadedUrl)

        // a link in text (MyLinkify) opens WebViewOnlyActivity: url, or html on the url as base
        val text = TextView(main).apply { text = android.text.SpannableString("see") }
        // The span starts its activity through the text view's context, `main`, so nextStarted
        // finds the intent. With no HTML given, the URL is loaded and the title is shown.
        com.dradavex.mcpclub.libraries.MyLinkify.WebViewActivityURLSpan("$pages/tnc.php", "T&C", null, true).onClick(text)
        val plain = Robolectric.buildActivity(WebViewOnlyActivity::class.java, nextStarted()).setup().get()
        assertEquals("$pages/tnc.php", shadowOf(plain.findViewById<android.webkit.WebView>(R.id.wv_web_view_only)).lastLoadedUrl)
        assertEquals("T&C", plain.findViewById<TextView>(R.id.tv_web_view_only_title).text.toString())
        // With HTML given, it is loaded as data, with the URL used as the base.
        com.dradavex.mcpclub.libraries.MyLinkify.WebViewActivityURLSpan("$pages/", null, "<p>hi</p>", false).onClick(text)
        val html = Robolectric.buildActivity(WebViewOnlyActivity::class.java, nextStarted()).setup().get()
        val data = shadowOf(html.findViewById<android.webkit.WebView>(R.id.wv_web_view_only)).lastLoadDataWithBaseURL
        assertEquals("$pages/" to "<p>hi</p>", data.baseUrl to data.data)
    }
}
