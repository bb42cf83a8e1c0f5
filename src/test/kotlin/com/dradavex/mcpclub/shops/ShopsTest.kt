/*
 * Robolectric tests that drive the app's shopping screens from launch: the directory's category
 * grids, a category's shop lists by mall, name search, and the shop detail with its links, share
 * text and floor plan. Screens are reached by tapping views and waited for through the base
 * class's launch, settle and idleUntil helpers. Categories and shops are found by the ShopCategory
 * or Shop object set as a view's tag, not by text. The fragment helpers search nested child
 * fragment managers too, because the pagers' pages sit inside other fragments.
 */
package com.dradavex.mcpclub.shops

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.base.BaseFragmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes bitmaps really drawn, so the floor-plan pixel checks read real
 * colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopsTest : AppTest() {

    /**
     * Depth-first, parent before children, in child order, so matches come out in layout order,
     * which the ordered list assertions rely on; a GONE or INVISIBLE view hides its whole subtree.
     */
    private fun views(v: View, pred: (View) -> Boolean): List<View> {
        if (v.visibility != View.VISIBLE) return emptyList()
        val own = if (pred(v)) listOf(v) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), pred) } else emptyList()
    }

    /**
     * Each fragment is followed by all of its descendants, recursively.
     */
    private fun fragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /**
     * When several visible fragments of the type exist, the last one in that flattened order wins.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
        fragments(supportFragmentManager.fragments).filterIsInstance<T>().lastOrNull { it.isVisible }

    /**
     * A null view gives an empty list, so idleUntil conditions can poll before a page's view
     * exists.
     */
    private inline fun <reified T> tags(v: View?): List<T> = v?.let { views(it) { it.tag is T }.map { it.tag as T } } ?: emptyList()

    /** The page fragments of a pager in [fragment]'s view, [page] made current first so that it exists. */
    private fun page(fragment: Fragment, pagerId: Int, page: Int): Fragment {
        // Setting currentItem makes the pager create that page; the !! below fails if it is still
        // not instantiated after the 200 ms settle.
        val pager = fragment.view!!.findViewById<ViewPager>(pagerId)
        pager.currentItem = page
        settle(200)
        return (pager.adapter as BaseFragmentPagerAdapter).getInstantiatedFragment(page)!!
    }

    /** Starts the app without the launch pop-up and opens the Shopping Directory tab, its lists loaded. */
    private fun directory(): Pair<MainActivity, ShoppingDirectoryFragment> {
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        val main = launchMain()
        main.findViewById<View>(R.id.bottom_bar_button_3).performClick()
        // Waits for the shop data, not just the fragment, because the grids and lists are built
        // from it.
        idleUntil { main.shown<ShoppingDirectoryFragment>()?.isAllShopsDataReady() == true }
        return main to main.shown<ShoppingDirectoryFragment>()!!
    }

    private fun openShops(categoryId: String): Pair<MainActivity, ShopListsFragment> {
        val (main, directory) = directory()
        val grid = page(directory, R.id.vp_shopping_directory, 0)
        idleUntil { tags<ShopCategory>(grid.view).isNotEmpty() }
        // single() also asserts that exactly one visible cell carries that category id.
        views(grid.view!!) { (it.tag as? ShopCategory)?.id == categoryId }.single().performClick()
        idleUntil { main.shown<ShopListsFragment>() != null }
        return main to main.shown<ShopListsFragment>()!!
    }

    private fun names(fragment: Fragment) = tags<Shop>(fragment.view).map { it.name }

    @Test
    fun categoriesThenShopsOfCategoryByMall() {
        val (main, directory) = directory()
        val shopGrid = page(directory, R.id.vp_shopping_directory, 0)
        idleUntil { tags<ShopCategory>(shopGrid.view).isNotEmpty() }
        // The grid lists CATEGORY_ALL first, then the shopping categories 11 and 12; the dining
        // page at index 1 has 21 and 22.
        assertEquals(listOf(ShopCategory.CATEGORY_ALL, "11", "12"), tags<ShopCategory>(shopGrid.view).map { it.id })
        val diningGrid = page(directory, R.id.vp_shopping_directory, 1)
        idleUntil { tags<ShopCategory>(diningGrid.view).isNotEmpty() }
        assertEquals(listOf(ShopCategory.CATEGORY_ALL, "21", "22"), tags<ShopCategory>(diningGrid.view).map { it.id })

        views(shopGrid.view!!) { (it.tag as? ShopCategory)?.id == "11" }.single().performClick()
        idleUntil { main.shown<ShopListsFragment>() != null }
        val lists = main.shown<ShopListsFragment>()!!
        // Category 11 has two shops on page 0 of the lists, one on page 1 and the other on page 2.
        assertEquals(listOf("晴天時裝", "海風服飾"), names(page(lists, R.id.vp_shop_list, 0)))
        assertEquals(listOf("晴天時裝"), names(page(lists, R.id.vp_shop_list, 1)))
        val discovery = page(lists, R.id.vp_shop_list, 2)
        assertEquals(listOf("海風服飾"), names(discovery))
        // The expected address is the mall_discovery_number string, a space, then the shop number
        // 101.
        assertEquals("${main.getString(R.string.mall_discovery_number)} 101",
            discovery.view!!.findViewById<TextView>(R.id.tv_shop_item_address).text.toString())
        views(discovery.view!!) { it.tag is Shop }.single().performClick()
        idleUntil { main.shown<ShopDetailFragment>() != null }
        assertEquals("海風服飾", main.findViewById<TextView>(R.id.tv_shop_detail_name).text.toString())

        // category filtering: "all" keeps every shop, an id keeps its shops, an unknown id or no list none
        val shops = APIManager.latestShops!!
        // The "all" id returns the list unchanged, id 11 keeps shops 1001 and 1003 in list order,
        // and an unknown id or a null list gives an empty result.
        assertEquals(shops, APIManager.filterShopByCategoryID(shops, ShopCategory.CATEGORY_ALL))
        assertEquals(listOf("1001", "1003"), APIManager.filterShopByCategoryID(shops, "11").map { it.id })
        assertTrue(APIManager.filterShopByCategoryID(shops, "99").isEmpty())
        assertTrue(APIManager.filterShopByCategoryID(null, ShopCategory.CATEGORY_ALL).isEmpty())
    }

    @Test
    fun searchShopsByName() {
        val (main, _) = directory()
        main.findViewById<View>(R.id.iv_base_toolbar_right).performClick()
        idleUntil { main.shown<ShopSearchFragment>() != null }
        val search = main.shown<ShopSearchFragment>()!!
        // Searched over the whole window rather than the search fragment's view; only a visible
        // EditText with that id matches.
        val input = views(main.window.decorView) { it is EditText && it.id == R.id.et_search_bar_input }.single() as EditText
        val result = search.view!!.findViewById<TextView>(R.id.tv_search_result)
        // Typing runs the search; the header is formatted with the query and a hit count of 1, and
        // the one cafe appears on pages 0 and 2 but not on page 1.
        input.setText("咖啡")
        settle(200)
        assertEquals(main.getString(R.string.shopping_search_result, "咖啡", 1), result.text.toString())
        assertEquals(listOf("轉角咖啡"), names(page(search, R.id.vp_shop_list, 0)))
        assertEquals(emptyList<String>(), names(page(search, R.id.vp_shop_list, 1)))
        assertEquals(listOf("轉角咖啡"), names(page(search, R.id.vp_shop_list, 2)))
        // A query with no match gives a count of 0 and an empty first page.
        input.setText("zzz")
        settle(200)
        assertEquals(main.getString(R.string.shopping_search_result, "zzz", 0), result.text.toString())
        assertEquals(emptyList<String>(), names(page(search, R.id.vp_shop_list, 0)))
    }

    @Test
    fun shopDetailShowsInfoLinksShareAndHighlightedFloorPlan() {
        val (main, lists) = openShops("11")
        views(page(lists, R.id.vp_shop_list, 1).view!!) { (it.tag as? Shop)?.id == "1001" }.single().performClick()
        idleUntil { main.shown<ShopDetailFragment>() != null }
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals("晴天時裝", text(R.id.tv_shop_detail_name))
        assertEquals("3F", text(R.id.tv_floor_plan_floor))
        assertEquals("10:00-22:00", text(R.id.tv_shop_detail_opening_hours))
        assertEquals("2345 671001", text(R.id.tv_shop_detail_tel))

        // the linkified phone number calls, the website opens
        fun tapLink(id: Int): Intent {
            val tv = main.findViewById<TextView>(id)
            (tv.text as Spanned).getSpans(0, tv.text.length, URLSpan::class.java).single().onClick(tv)
            return shadowOf(main).nextStartedActivity
        }
        // Spaces and %20 are stripped from both sides, so only the digits and the +852 prefix are
        // compared.
        assertEquals("tel:+852 2345 671001".replace(" ", ""), tapLink(R.id.tv_shop_detail_tel).dataString.replace(" ", "").replace("%20", ""))
        assertEquals("https://shop1001.example", tapLink(R.id.tv_shop_detail_website).dataString)

        // On the detail screen the toolbar's right icon shares: an ACTION_SEND whose text holds
        // the name, phone, website and the shop's page URL ending in 1001.
        main.findViewById<View>(R.id.iv_base_toolbar_right).performClick()
        shadowOf(main).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            val body = it.getStringExtra(Intent.EXTRA_TEXT)
            listOf("晴天時裝", "2345 671001", "https://shop1001.example", "https://www.mall.example/tc/central/shopping/1001")
                .forEach { part -> assertTrue(body, body.contains(part)) }
        }

        // floor plan: the shop's area (x 200-500, y 300-500) is drawn in the Central colour over the plan
        val plan = main.findViewById<ImageView>(R.id.iv_shop_detail_floor_plan)
        // The floor plan is loaded asynchronously, so the drawable is polled until it becomes a
        // bitmap.
        idleUntil { plan.drawable is BitmapDrawable }
        val bitmap: Bitmap = (plan.drawable as BitmapDrawable).bitmap
        assertEquals(2176, bitmap.width)
        // (350,400) lies inside the highlighted area, so it must be strongly blue with little red,
        // while (100,100) and (850,400) lie outside it and keep the plan's own colours; the hex
        // pixel is the failure message.
        bitmap.getPixel(350, 400).let { assertTrue(Integer.toHexString(it), Color.blue(it) > 0xA0 && Color.red(it) < 0x60) }
        bitmap.getPixel(100, 100).let { assertTrue(Integer.toHexString(it), Color.red(it) > 0xD0) }
        bitmap.getPixel(850, 400).let { assertTrue(Integer.toHexString(it), Color.red(it) in 0xB0..0xE0) }

        // the same screen made from its arguments sent through a parcel, as after the app's process was gone,
        // still has the shop's image and floor
        val detail = main.shown<ShopDetailFragment>()!!
        // Rewinding to position 0 lets readBundle read what was just written; Shop's class loader
        // is needed to unparcel the Shop held in the arguments.
        val parcel = Parcel.obtain().apply { writeBundle(detail.arguments); setDataPosition(0) }
        val restored = ShopDetailFragment().apply { arguments = parcel.readBundle(Shop::class.java.classLoader) }
        detail.pushFragment(restored, true, true)
        settle(300)
        assertEquals("3F", restored.view!!.findViewById<TextView>(R.id.tv_floor_plan_floor).text.toString())
        fun banner(f: Fragment) = (f.view!!.findViewById<ImageView>(R.id.iv_shop_detail_image).drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5)
        // Compares the banner pixel at (5,5) with the original screen's, waiting until the
        // restored screen has loaded the same image.
        idleUntil { banner(restored) != null && banner(restored) == banner(detail) }
    }
}
