/*
 * Calls each APIManager request against the local server after writing the data it should serve,
 * then checks the parsed result. The mall XML covers shops, categories, events, coupons and
 * parking charges; the JSON backend covers parking records and stickers; the beacon service covers
 * redemption. Observables are awaited with idleUntil through the await and result helpers, so each
 * call has ended before its values are read. Files written with serve apply only to the test that
 * writes them, because the base class deletes them after each test.
 */
package com.dradavex.mcpclub.api

import android.provider.Settings
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.setBeaconToken
import com.dradavex.mcpclub.ibeacon.RegisterDeviceRequest
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.shops.ShopCategory
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Each API call of APIManager against the local server, with data the test writes. */
class ApiTest : AppTest() {

    /**
     * A getter, so each use reads the application of the current test rather than one kept from an
     * earlier test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** A device of its own, so that server state left by other tests (stickers, beacon redemptions) does not meet it. */
    @Before
    fun ownDevice() {
        // JUnit runs superclass @Before methods first, so this id replaces the "test-device" id
        // that AppTest.setUpDevice sets.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "api-test-device")
    }

    /** Subscribes as the app does (io thread, results on the main thread) and runs the main looper until the call ends. */
    private fun <T> Observable<T>.await(): TestObserver<T> = test().also { t -> idleUntil { t.isTerminated } }

    /**
     * Fails if the call errored, and single() also fails unless exactly one value was emitted, so
     * it fits only calls that emit once and complete.
     */
    private fun <T> Observable<T>.result(): T = await().assertNoErrors().values().single()

    @Test
    fun mallXmlGivesShopsEventsCouponsCategoriesAndParkingCharges() {
        // The served file names a single category, 71; the "all" entry that the assertion below
        // expects is not in the XML.
        serve("xml/tc/shopping_category.xml", """<?xml version="1.0" encoding="utf-8"?>
            <categories><category><id>71</id><name>玩具</name><icon>/xml/images/blue.png</icon></category></categories>""")
        serve("xml/tc/shopping_shop.xml", """<?xml version="1.0" encoding="utf-8"?><shops>
            <shop><id>7001</id><shopId>701</shopId><name>玩具王國</name><catId>71</catId><mallId>1</mallId>
              <tel>2345 7001</tel><opening>10:00-21:00</opening><description><![CDATA[<p>玩具</p>]]></description></shop>
            <shop><id>7002</id><shopId>702</shopId><name>書香閣</name><catId>72</catId><mallId>0</mallId></shop></shops>""")
        serve("xml/tc/event_calendar.xml", """<?xml version="1.0" encoding="utf-8"?><eventsList><index><id>0</id></index><events>
            <event><id>E71</id><title>玩具展</title><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><AddToAppMainPage>1</AddToAppMainPage></event>
            <event><id>E72</id><title>閱讀週</title><startDate>01/01/2020</startDate><endDate>31/12/2099</endDate><AddToAppMainPage>0</AddToAppMainPage></event>
            <event><id>E73</id><title>舊活動</title><startDate>01/01/2019</startDate><endDate>31/12/2019</endDate><AddToAppMainPage>1</AddToAppMainPage></event>
            </events></eventsList>""")
        serve("xml/tc/event_ecoupon.xml", """<?xml version="1.0" encoding="utf-8"?><ecoupons>
            <ecoupon><id>C71</id><name>玩具王國</name><shopId>701</shopId><terms><term>每人限用一次</term><term>不設找續</term></terms></ecoupon>
            </ecoupons>""")

        // The all-category entry comes first and takes its name from the second argument, so one
        // XML category yields two entries: CATEGORY_ALL named 全部, then 71 named 玩具.
        val categories = APIManager.getShopCategories("tc", "全部").result()
        assertEquals(listOf(ShopCategory.CATEGORY_ALL to "全部", "71" to "玩具"), categories.map { it.id to it.name })

        val shops = APIManager.getAllShops("tc").result()
        assertEquals(listOf("玩具王國", "書香閣"), shops.map { it.name })
        // Traces the first shop's fields: shopId 701, catId 71 as categoryId, tel, opening, and
        // the CDATA description with its HTML tags kept as text.
        assertEquals(listOf("701", "71", "2345 7001", "10:00-21:00", "<p>玩具</p>"),
                shops[0].run { listOf(shopId, categoryId, telephone, openingTime, description) })
        assertTrue(shops.all { it.type == Shop.TYPE_SHOPPING })
        // Relies on latestShops holding the list loaded by getAllShops above; filtering on "71"
        // keeps shop 7001 and drops 7002, whose catId is 72.
        assertEquals(listOf("7001"), APIManager.filterShopByCategoryID(APIManager.latestShops, "71").map { it.id })
        // dining comes from its own files and is marked as dining
        assertEquals(listOf(Shop.TYPE_DINING), APIManager.getAllRestaurants("tc").result().map { it.type }.distinct())

        // an ended event is left out; the landing slides are those marked for the main page
        assertEquals(listOf("E71", "E72"), APIManager.getEventCalendar("tc").result().map { it.id })
        // With landingSlidesOnly, E72 is dropped because its AddToAppMainPage is 0; E73 is missing
        // from both lists because it has ended.
        assertEquals(listOf("E71"), APIManager.getEventCalendar("tc", landingSlidesOnly = true).result().map { it.id })

        val coupon = APIManager.getCoupons("tc").result().single()
        // The two term elements come back as one string, each prefixed with "- " and joined by a
        // newline.
        assertEquals(listOf("C71", "玩具王國", "701", "- 每人限用一次\n- 不設找續"), coupon.run { listOf(id, name, shopId, terms) })

        // In a raw string, ${'$'} is the only way to write a literal dollar sign, so the charges
        // are served as "$170" and "$90".
        serve("xml/tc/parking.xml", """<?xml version="1.0" encoding="utf-8"?><parkinginfo><PrivateCars_Holiday_DayTime>09:00-19:00</PrivateCars_Holiday_DayTime>
            <PrivateCars_Holiday_DayCharge>${'$'}170</PrivateCars_Holiday_DayCharge><PrivateCars_Holiday_NightCharge>${'$'}90</PrivateCars_Holiday_NightCharge></parkinginfo>""")
        val charge = APIManager.getParkingInfo("tc").result()
        // Each of the three XML elements maps to the property of the same meaning, and the charges
        // keep their dollar signs as text.
        assertEquals(listOf("09:00-19:00", "${'$'}170", "${'$'}90"), charge.run { listOf(privateCarsHolidayDayTime, privateCarsHolidayDayCharge, privateCarsHolidayNightCharge) })
    }

    @Test
    fun parkingRecordFoundAndNotFound() {
        // The backend JSON holds the messages and the parking records, which are matched by
        // Octopus card number.
        serve("gravitas/tc.json", """{"messages": {"parkingNotFound": "找不到泊車記錄。"},
            "parkingRecords": [{"octopusCardNo": "API-7701", "carparkId": 3, "parkedMinutes": 40}]}""")

        val found = APIManager.getParkingRecord(context, "API-7701").result()
        assertTrue(found.isCarParked())
        assertEquals(3, found.carparkId)
        // The record's 40 parked minutes become milliseconds: 40 × 60000 = 2,400,000.
        assertEquals(40L * 60000, found.elapsedTime)

        val notFound = APIManager.getParkingRecord(context, "API-0000").result()
        assertFalse(notFound.isCarParked())
        // An unknown card is not an error, since result() asserts none; it yields a not-parked
        // record that still carries the card number asked for.
        assertEquals("API-0000", notFound.cardNo)
    }

    @Test
    fun stickerUnlocksWithItsCodeAndAWrongCodeShowsTheServersMessage() {
        // Replaces the pop-up data with an empty slider before the main activity is launched.
        serve("xml/tc/popup.xml", "<LandingSlider/>")
        // The ${'$'}{server} sequence puts the literal text ${server} into the served JSON; it is
        // not a Kotlin template.
        serve("gravitas/tc.json", """{"messages": {"wrongQrCode": "二維碼不正確。"}, "stickers": [
            {"stickerId": 771, "image": "${'$'}{server}/xml/images/blue.png", "qrcode": "QR-771"},
            {"stickerId": 772, "image": "${'$'}{server}/xml/images/orange.png", "qrcode": "QR-772"}]}""")
        // The sticker calls are given the running activity, and APIResponseObserver below needs it
        // to show its error dialog.
        val main = launchMain()

        // Neither sticker's code has been sent from this test's device, so both start locked.
        assertEquals(listOf(true, true), APIManager.getStickers(main).result().map { it.isLocked })
        assertTrue(APIManager.unlockSticker(main, 771, "QR-771").result())
        // Only 771, whose own code was sent, becomes unlocked.
        assertEquals(listOf(771 to false, 772 to true), APIManager.getStickers(main).result().map { it.stickerId to it.isLocked })

        // Sends 771's code for sticker 772, which the server refuses; the observer is expected to
        // show the server's wrongQrCode message in a dialog.
        APIManager.unlockSticker(main, 772, "QR-771").subscribe(APIResponseObserver(main) { })
        // The dialog fragment is tagged with its message text, which is why the message can serve
        // as the lookup tag.
        idleUntil { main.supportFragmentManager.findFragmentByTag("二維碼不正確。") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("二維碼不正確。") as SimpleTextDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals("二維碼不正確。", dialog.tvMessage.text.toString())
        // The refused code leaves 772 locked and does not touch 771.
        assertEquals(listOf(771 to false, 772 to true), APIManager.getStickers(main).result().map { it.stickerId to it.isLocked })
    }

    @Test
    fun beaconCouponIsRedeemedOnceAndRefusedTheSecondTime() {
        // One beacon, B71, and one coupon, AC71, whose sub-content AC71-1 is tied to that beacon;
        // with UserQuota 1, a device may redeem the coupon once.
        serve("beacons/beacons.json", """{"userAgentKey": "YOUR_USER_AGENT_KEY", "detectionDistance": 8.0,
            "beacons": [{"Id": "B71", "UUId": "AA6B027C-2389-47CE-8C7E-D1571D248327", "Major": "7", "Minor": "1"}],
            "contents": {
              "Coupons": {"LastModifiedDate": "2024-07-01T10:00:00", "Items": [{"ContentId": "AC71", "TitleCht": "玩具九折",
                "DisplayDateFrom": "2020-01-01", "DisplayDateThru": "2099-12-31", "RedeemCode": "SHOP-771",
                "TotalQuota": 10, "UserQuota": 1, "UserQuotaDaily": 1,
                "SubContents": [{"SubContentId": "AC71-1", "AssocBeaconIds": ["B71"]}]}]},
              "Stamps": {"LastModifiedDate": "2024-07-01T10:00:00", "Items": []},
              "BeaconMessages": {"LastModifiedDate": "2024-07-01T10:00:00", "Items": []},
              "PromoMessages": {"LastModifiedDate": "2024-07-01T10:00:00", "Items": []}}}""")
        // Registers a device of this test's own directly; the !! makes the test fail at once if
        // the server returns no auth token.
        val token = APIManager.registerDeviceToBeacon(RegisterDeviceRequest("api-test-beacon", platform = "ANDROID")).result().authToken!!
        // the token is read when a call is made; the app's own registration may store its token meanwhile
        fun <T> withToken(call: () -> Observable<T>) = context.setBeaconToken(token).let { call() }

        // Only the coupon is displayable, since the stamp and message lists are empty; it comes
        // paired with its one sub-content.
        val items = withToken { APIManager.getAllDisplayableBeaconItemsWithTransactions(context) }.result()
        assertEquals(listOf("AC71" to "AC71-1"), items.map { it.contentId to it.subContentId })

        // Activating the sub-content at its beacon returns that sub-content's id.
        assertEquals("AC71-1", withToken { APIManager.activateBeaconSubContent(context, "AC71-1", "B71") }.result())
        assertTrue(withToken { APIManager.redeemBeaconItem(context, "AC71", "SHOP-771") }.result())
        // await is used here instead of result because this call is expected to fail; its single
        // error is the server's refusal of the second redemption.
        val refused = withToken { APIManager.redeemBeaconItem(context, "AC71", "SHOP-771") }.await().errors().single()
        // The cast fails unless the error is a BeaconAPIException, and its code must mark a
        // repeated transaction, which the user quota of 1 forbids.
        assertEquals(APIManager.BeaconAPIException.NO_REPEATED_TRANSACTION, (refused as APIManager.BeaconAPIException).errorCode)
    }
}
