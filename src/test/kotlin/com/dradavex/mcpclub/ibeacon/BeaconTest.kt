/*
 * Robolectric tests of the beacon feature against a stub server. Each test poses as a new device
 * by setting ANDROID_ID from its method name, serves the default beacon data with JSON edits, and
 * starts the MCPBeaconManager object through startBeacons. Beacons are then fed either to the
 * library's ranging notifier or straight to activateDetectedBeacon through detect. The tests check
 * the manager's items and transactions, posted notifications, the beacon screens and the scanner's
 * dialogs. A local receiver counts each broadcast action, and waits compare the "3007" count with
 * a value read beforehand; activities built by start are torn down after each test.
 */
package com.dradavex.mcpclub.ibeacon

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.QRCodeScannerActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.dialog.PhotoViewDialog
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.beaconCouponContentsCache
import com.dradavex.mcpclub.extensions.beaconCouponLastModifiedDate
import com.dradavex.mcpclub.extensions.getBeaconDetectionDistance
import com.dradavex.mcpclub.extensions.getBeaconToken
import com.dradavex.mcpclub.extensions.getLastActivatedSubContentId
import com.dradavex.mcpclub.widget.RecyclerViewSuite
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import io.reactivex.disposables.Disposable
import net.cachapa.expandablelayout.ExpandableLayout
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.BeaconService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** MCP Surprise! beacons (J32-J36) against the local server's beacon service (data: beacons/beacons.json). */
@Config(qualifiers = "w360dp-h1280dp")
class BeaconTest : AppTest() {

    /**
     * JUnit fills this before each test; setUpBeacons takes the method name from it for the device
     * id.
     */
    @get:Rule
    val testName = TestName()

    /**
     * A getter rather than a stored value, so it returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = System.getProperty("mcp.server")
    /**
     * Count of received broadcasts per action string. JUnit builds a new instance for each test,
     * so the map starts empty every time.
     */
    private val broadcasts = mutableMapOf<String, Int>()
    /**
     * Controllers of every activity that start() built, destroyed in tearDownBeacons.
     */
    private val activities = mutableListOf<ActivityController<*>>()
    private val counter = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Adds one to the count for the intent's action, starting from 0 for an action not
            // seen before.
            broadcasts[intent!!.action!!] = (broadcasts[intent.action!!] ?: 0) + 1
        }
    }

    @Before
    fun setUpBeacons() {
        // Each test is its own device: the server keeps every device's transactions for the whole JVM.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "beacon-" + testName.methodName)
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        // These are the defaults each test starts from: BLE present, permissions granted and
        // location on. theSettingsRowAsksForWhatIsMissing turns them off one at a time.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.CAMERA)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    }

    @After
    fun tearDownBeacons() {
        // Screens unregister their receivers from the process-wide LocalBroadcastManager when destroyed.
        activities.forEach { it.pause().stop().destroy() }
        // startBeacons registers the counter with the process-wide manager. Without this, later
        // tests would keep counting into an earlier test's map.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(counter)
    }

    // J36: start, region entry, ranging, activation, notifications, broadcasts
    @Test
    fun detectionActivatesTheItemsOfANearbyBeaconAndNotifies() {
        // The served detectionDistance is read back as the Float 6.5f.
        serveBeacons { addProperty("detectionDistance", 6.5) }
        startBeacons()
        assertEquals(6.5f, app.getBeaconDetectionDistance())
        // The sub-content ids in the manager's list order; BC1 starts with a stock of 100.
        assertEquals(listOf("BC1-1", "BS1-1", "BS1-2", "BM1-1", "BP1-1"), MCPBeaconManager.displayableItems.map { it.subContentId })
        assertEquals(100, MCPBeaconManager.getTransactionByContentId("BC1")!!.stock)

        // The library's region bootstrap reports the region entered: ranging moves to the foreground service.
        val scanner = Robolectric.buildService(BeaconService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BeaconService::class.java), scanner.onBind(Intent()))
        MCPBeaconManager.didEnterRegion(REGION)
        val service = Robolectric.buildService(ForegroundBeaconService::class.java, shadowOf(app).nextStartedService).create().get()
        settle(300)
        // single() fails unless exactly one ranging notifier is registered by now.
        val notifier = BeaconManager.getInstanceForApplication(app).rangingNotifiers.single()

        // Too far away (17 m) and unlisted beacons activate nothing.
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(1, rssi = -100), beacon(9)), REGION)
        settle(1000)
        assertEquals(emptyList<Notification>(), beaconNotes())

        // Reading the count first makes the wait below depend on a broadcast sent after this
        // point, not on broadcasts from start-up.
        val loads = broadcasts["3007"] ?: 0
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(1)), REGION)
        idleUntil { (broadcasts["3007"] ?: 0) > loads }
        // Beacon 1 activates BC1, BS1 and BM1, while BP1 stays at 0.
        assertEquals(listOf(1, 1, 1, 0), listOf("BC1", "BS1", "BM1", "BP1").map { MCPBeaconManager.getTransactionByContentId(it)!!.userActivated })
        assertTrue(broadcasts["3008"]!! > 0)
        // Compared as a set of (text, redirect) pairs, so the order of the notifications does not
        // matter.
        assertEquals(setOf("你獲得一張優惠券！" to 101, "你集得一個印花！" to 102, "歡迎光臨！" to 101),
                beaconNotes().map { it.text to it.redirect }.toSet())
        assertEquals("BM1-1", app.getLastActivatedSubContentId())

        // B1 stays in range: nothing new. B2 comes: the second stamp completes the card.
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(1)), REGION)
        settle(1000)
        // Still three notifications: a beacon already in the zone notifies nothing new.
        assertEquals(3, beaconNotes().size)
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(2)), REGION)
        idleUntil { beaconNotes().any { it.text == "你已集齊所有印花，立即換領禮品！" } }
        assertEquals(102, beaconNotes().first { it.text == "你已集齊所有印花，立即換領禮品！" }.redirect)
        assertTrue(beaconNotes().any { it.text == "三期限時優惠開始了！" && it.redirect == 101 })
        // After beacon 2, the second stamp BS1-2 becomes redeemable.
        assertTrue(MCPBeaconManager.displayableItems.first { it.subContentId == "BS1-2" }.isRedeemable())

        // More than 10 cycles without a beacon: the service stops itself.
        repeat(11) { notifier.didRangeBeaconsInRegion(mutableListOf(), REGION) }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    // J36: a beacon missed in one ranging cycle, as radio signals drop, stays in the zone and is not activated again
    @Test
    fun aBeaconMissedForOneCycleStaysInTheZone() {
        startBeacons()
        val scanner = Robolectric.buildService(BeaconService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BeaconService::class.java), scanner.onBind(Intent()))
        MCPBeaconManager.didEnterRegion(REGION)
        // Built without start(), so teardown does not know it; the test destroys it itself at the
        // end.
        val service = Robolectric.buildService(ForegroundBeaconService::class.java, shadowOf(app).nextStartedService).create()
        settle(300)
        // Takes the most recently added notifier.
        val notifier = BeaconManager.getInstanceForApplication(app).rangingNotifiers.last()
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(1)), REGION)
        idleUntil { beaconNotes().any { it.text == "你集得一個印花！" } }
        // B1 is missed once while B2 completes the stamp card, then both are in range
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(2)), REGION)
        idleUntil { beaconNotes().any { it.text == "你已集齊所有印花，立即換領禮品！" } }
        settle(1000)
        val loads = broadcasts["3007"] ?: 0
        // Both beacons are reported, and no further "3007" broadcast arrives within 1.5 s, so
        // neither beacon was activated again.
        notifier.didRangeBeaconsInRegion(mutableListOf(beacon(1), beacon(2)), REGION)
        settle(1500)
        assertEquals(loads, broadcasts["3007"] ?: 0)
        service.destroy()
    }

    // J36: contents come from the stored copy while a category's date is unchanged
    @Test
    fun contentsComeFromTheCacheWhileTheirDateIsUnchanged() {
        startBeacons()
        // After start-up the contents are cached, together with the LastModifiedDate of the
        // Coupons category.
        assertTrue(app.beaconCouponContentsCache.contains("晴天時裝九折優惠券"))
        assertEquals("2024-07-01T10:00:00", app.beaconCouponLastModifiedDate)

        // The title changes but the date does not, so the cached title is still shown after
        // detection.
        serveBeacons { content("BC1").addProperty("TitleCht", "雨天九折") }
        detect(1)
        assertEquals("晴天時裝九折優惠券", item("BC1-1").title)

        // Only Coupons gets a new date. BC1 takes the served title, while BS1, in Stamps, keeps
        // its cached title although the served data changed it too.
        serveBeacons {
            content("BC1").addProperty("TitleCht", "雨天九折")
            category("Coupons").addProperty("LastModifiedDate", "2024-08-01T10:00:00")
            content("BS1").addProperty("TitleCht", "集印換新禮品")
        }
        detect(2)
        assertEquals("雨天九折", item("BC1-1").title)
        assertEquals("集印換禮品", item("BS1-2").title)
    }

    // J32: Menu tab -> beacon tile: the map, the cards of Nearby
    @Test
    fun nearbyOffersFromTheMenuTile() {
        startBeacons()
        val main = main()
        val beacons = openBeaconsFromMenu(main)
        // Pager index 0 is the Nearby page.
        assertEquals(0, beacons.view!!.findViewById<ViewPager>(R.id.vp_beacon_pager).currentItem)

        val map = beacons.view!!.findViewById<View>(R.id.iv_beacon_location_map)
        assertTrue(map.isShown)
        // The map opens a PhotoViewDialog in the beacon fragment's child manager under the tag
        // "Beacon Map", with the image address the server gave.
        map.performClick()
        settle(300)
        val photo = beacons.childFragmentManager.findFragmentByTag("Beacon Map") as PhotoViewDialog
        assertEquals("$server/xml/images/blue.png", photo.arguments!!.getString("imageUri"))
        photo.dismiss()

        // The settings row is hidden; stamps live on their own tab and messages wait for a beacon.
        var rows = nearbyRows(main)
        assertFalse(rows[0].findViewById<View>(R.id.tv_beacon_setting_title).isShown)
        assertEquals(listOf("晴天時裝九折優惠券"), rows.drop(1).map { it.text(R.id.tv_beacon_title) })
        val coupon = rows[1]
        assertEquals("尚餘 100 份", coupon.text(R.id.tv_beacon_stock))
        assertEquals("換領", coupon.text(R.id.tv_beacon_action))
        // Before its beacon is detected, the coupon is masked and shows btn_round_sml_4, and its
        // action starts nothing.
        assertTrue(coupon.findViewById<View>(R.id.v_beacon_inactive_mask).isShown)
        assertEquals(R.drawable.btn_round_sml_4, coupon.imageRes(R.id.iv_beacon_action))
        coupon.findViewById<View>(R.id.iv_beacon_action).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        detect(1)
        rows = nearbyRows(main)
        // Detection adds the message card at the top and unmasks the coupon, whose action now
        // shows btn_round_sml_1.
        assertEquals(listOf("歡迎光臨中心二期", "晴天時裝九折優惠券"), rows.drop(1).map { it.text(R.id.tv_beacon_title) })
        assertEquals("中庭今日有精彩表演。", rows[1].text(R.id.tv_beacon_description))
        assertFalse(rows[2].findViewById<View>(R.id.v_beacon_inactive_mask).isShown)
        assertEquals(R.drawable.btn_round_sml_1, rows[2].imageRes(R.id.iv_beacon_action))
    }

    // J32: the settings row follows the permission, location, Bluetooth and BLE support
    @Test
    fun theSettingsRowAsksForWhatIsMissing() {
        // The permission is denied and Bluetooth is off; opening the beacon page requests the
        // location permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        startBeacons(bluetoothOn = false)
        val main = main()
        val beacons = openBeaconsFromMenu(main)
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        val title = { nearbyRows(main)[0].findViewById<TextView>(R.id.tv_beacon_setting_title) }
        val action = { nearbyRows(main)[0].findViewById<View>(R.id.tv_beacon_setting_action) }
        assertEquals("請開啟定位服務及藍牙以接收附近優惠", title().text.toString())
        assertTrue(action().isShown)

        // The result comes back with request code 1003. A denial adds exactly one text dialog to
        // the beacon fragment's child manager.
        main.onRequestPermissionsResult(1003, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        settle(300)
        assertEquals(listOf("需要位置權限才能接收附近優惠。"), dialogs(beacons.childFragmentManager).map { it.message })
        dialogs(beacons.childFragmentManager).single().dismiss()

        // Granted: Bluetooth is still off, so the action offers to turn it on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        main.onRequestPermissionsResult(1003, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle(300)
        assertTrue(action().isShown)
        action().performClick()
        // The Bluetooth prompt is a support AlertDialog and the location prompt below is a
        // framework one, hence the two different casts.
        val turnOn = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("請開啟藍牙以接收附近優惠。", turnOn.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming enables the adapter the manager holds. The test sends STATE_ON itself, and
        // with every need then met the title is hidden.
        turnOn.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        assertTrue(bluetoothAdapter().isEnabled)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        assertFalse(title().isShown)

        // Location off: the action leads to the location settings.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        assertTrue(title().isShown)
        action().performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        // Confirming the location prompt starts the location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // No Bluetooth LE at all: only the message, no action.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        assertEquals("你的裝置不支援藍牙低功耗。", title().text.toString())
        assertFalse(action().isShown)
    }

    // J32/J33: the display dates filter both lists; Nearby puts the last activated first, then activated, then inactive
    @Test
    fun nearbyFiltersByDisplayDateAndSortsByActivationTypeAndOrder() {
        // Dates are relative to the test day. CT ends today and is shown; CF starts tomorrow and
        // CP ended yesterday, so neither is shown; CZ, with zero quota and no beacon, is absent
        // too.
        val today = LocalDate.now()
        serveBeacons {
            // An empty "AssocBeaconIds" gives the sub-contents an empty beacon list, so CC, CT,
            // CF, CP and CZ are never activated; CA follows B1 and CB follows B2.
            val coupons = listOf(
                    copyOf("BC1", "CA", "DisplayOrder" to 2, "AssocBeaconIds" to "B1"),
                    copyOf("BC1", "CB", "DisplayOrder" to 1, "AssocBeaconIds" to "B2"),
                    copyOf("BC1", "CC", "DisplayOrder" to 3, "AssocBeaconIds" to ""),
                    copyOf("BC1", "CT", "DisplayOrder" to 4, "AssocBeaconIds" to "", "DisplayDateThru" to "$today"),
                    copyOf("BC1", "CF", "AssocBeaconIds" to "", "DisplayDateFrom" to "${today.plusDays(1)}"),
                    copyOf("BC1", "CP", "AssocBeaconIds" to "", "DisplayDateThru" to "${today.minusDays(1)}"),
                    copyOf("BC1", "CZ", "AssocBeaconIds" to "", "TotalQuota" to 0))
            // Gson's add replaces the existing Items member, so these copies are the only coupons
            // and BC1 is gone.
            category("Coupons").add("Items", JsonArray().apply { coupons.forEach { add(it) } })
            // The extra stamp SP ended yesterday and so is missing from the Stamps list.
            category("Stamps").getAsJsonArray("Items").add(copyOf("BS1", "SP", "AssocBeaconIds" to "", "DisplayDateThru" to "${today.minusDays(1)}"))
        }
        startBeacons()
        detect(1)
        detect(2)
        val main = main()
        val beacons = openBeaconsFromMenu(main)
        // BP1-1 comes first as the last activated item. Next come the other activated items:
        // coupons by DisplayOrder (CB 1, CA 2), then the message BM1-1. The inactive coupons CC
        // and CT come last.
        assertEquals(listOf("BP1-1", "CB-1", "CA-1", "BM1-1", "CC-1", "CT-1"), nearbyAdapter(main).itemList.map { it.subContentId })

        // Tab index 1 is the Stamps tab.
        beacons.view!!.findViewById<TabLayout>(R.id.tl_beacon_tabs).getTabAt(1)!!.select()
        settle(500)
        assertEquals(listOf("BS1-1", "BS1-2"), stampsAdapter(main).itemList.map { it.subContentId })
    }

    // J32: coupons sold out while the user still holds them come after the others, in their display order
    @Test
    fun soldOutCouponsStillHeldKeepTheirDisplayOrder() {
        serveBeacons {
            category("Coupons").add("Items", JsonArray().apply {
                // Both copies keep BC1's beacon list and have no quota left, so beacon 1 activates
                // them as held but sold out.
                add(copyOf("BC1", "CA", "DisplayOrder" to 2, "TotalQuota" to 0))
                add(copyOf("BC1", "CB", "DisplayOrder" to 1, "TotalQuota" to 0))
            })
        }
        startBeacons()
        detect(1)
        val main = main()
        openBeaconsFromMenu(main)
        // They follow BM1-1 in DisplayOrder, CB (1) before CA (2).
        assertEquals(listOf("BM1-1", "CB-1", "CA-1"), nearbyAdapter(main).itemList.map { it.subContentId })
    }

    // J33: redirect 102 (a stamp notification) -> the Stamps tab: a card per content, collected and redeemable stamps
    @Test
    fun stampCardsFromTheStampNotification() {
        startBeacons()
        detect(1)
        // contentIntent is the notification's PendingIntent, and savedIntent is the Intent it
        // wraps, so MainActivity starts as a tap on the notification would start it.
        val redirect = beaconNotes().first { it.text == "你集得一個印花！" }.contentIntent
        val main = start(MainActivity::class.java, shadowOf(redirect).savedIntent)
        val beacons = fragment<BeaconFragment>(main)
        assertEquals(1, beacons.view!!.findViewById<ViewPager>(R.id.vp_beacon_pager).currentItem)

        var rows = stampRows(main)
        // One header row plus one row per stamp.
        assertEquals(3, rows.size)
        val header = rows[0]
        assertEquals("名額：50", header.text(R.id.tv_beacon_stamp_header_quota))
        assertEquals("集齊兩個印花即可換領禮品。", header.text(R.id.tv_beacon_stamp_header_detail))
        header.performClick()
        settle(500)
        assertEquals(ExpandableLayout.State.EXPANDED, header.findViewById<ExpandableLayout>(R.id.el_beacon_stamp_header).state)
        // The collected stamp first; neither can be redeemed yet.
        assertEquals(listOf("BS1-1", "BS1-2"), rows.drop(1).map { (it.tag as DisplayableBeaconItem).subContentId })
        // Only BS1-1 is collected after beacon 1, so only BS1-2 is masked.
        assertEquals(listOf(false, true), rows.drop(1).map { it.findViewById<View>(R.id.v_beacon_inactive_mask).isShown })
        assertEquals(R.drawable.btn_round_sml_4, rows[1].imageRes(R.id.iv_beacon_action))
        rows[1].findViewById<View>(R.id.iv_beacon_action).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        detect(2)
        rows = stampRows(main)
        assertEquals(listOf(false, false), rows.drop(1).map { it.findViewById<View>(R.id.v_beacon_inactive_mask).isShown })
        // After beacon 2 the second stamp row offers redemption. Its action starts the scanner
        // with the item parceled under "beacon_item".
        assertEquals(R.drawable.btn_round_sml_1, rows[2].imageRes(R.id.iv_beacon_action))
        rows[2].findViewById<View>(R.id.iv_beacon_action).performClick()
        val scan = shadowOf(main).nextStartedActivity
        assertEquals(QRCodeScannerActivity::class.java.name, scan.component!!.className)
        assertEquals("BS1", scan.getParcelableExtra<DisplayableBeaconItem>("beacon_item")!!.contentId)
    }

    // J34: a card -> the item's detail: image, texts, link and the action for its state
    @Test
    fun itemDetailShowsImageTextAndTheActionForItsState() {
        serveBeacons {
            // The coupon gets an external link, and BS1 is left with no quota for the final check.
            content("BC1").addProperty("ExtLinkCht", "$server/web/webpage/tc/parkingOffer.php")
            content("BS1").addProperty("TotalQuota", 0)
        }
        startBeacons()
        val main = main()
        val beacons = openBeaconsFromMenu(main)
        // Row 1 is the first card, BC1.
        nearbyRows(main)[1].performClick()
        settle(500)
        var detail = fragment<BeaconDetailFragment>(main).view!!
        assertEquals(listOf("晴天時裝九折優惠券", "2020-01-01 至 2099-12-31", "憑此券全單九折。"),
                listOf(R.id.tv_beacon_detail_title, R.id.tv_beacon_detail_period, R.id.tv_beacon_detail_content).map { detail.text(it) })
        // No action is shown for an item that is not yet activated.
        assertFalse(detail.findViewById<View>(R.id.iv_beacon_detail_action).isShown)
        detail.findViewById<View>(R.id.iv_beacon_detail_image).performClick()
        settle(300)
        val photo = fragment<BeaconDetailFragment>(main).childFragmentManager.findFragmentByTag("Large Beacon Image") as PhotoViewDialog
        assertEquals("$server/xml/images/blue.png", photo.arguments!!.getString("imageUri"))
        photo.dismiss()
        // The more link opens the in-app browser with the served ExtLinkCht.
        detail.findViewById<View>(R.id.tv_beacon_detail_more).performClick()
        val more = shadowOf(main).nextStartedActivity
        assertEquals(InAppBrowserActivity::class.java.name, more.component!!.className)
        assertEquals("$server/web/webpage/tc/parkingOffer.php", more.getStringExtra("url"))

        // Activated near B1: the open detail turns to redeem.
        detect(1)
        // The detail fragment that is already open updates when its item is activated.
        assertEquals("換領", detail.text(R.id.tv_beacon_detail_action))
        assertEquals(R.drawable.btn_round_sml_1, detail.imageRes(R.id.iv_beacon_detail_action))
        detail.findViewById<View>(R.id.iv_beacon_detail_action).performClick()
        assertEquals("BC1", shadowOf(main).nextStartedActivity.getParcelableExtra<DisplayableBeaconItem>("beacon_item")!!.contentId)

        // A full stamp card whose gifts are all gone is out of stock.
        detect(2)
        main.onBackPressed()
        settle(500)
        beacons.view!!.findViewById<TabLayout>(R.id.tl_beacon_tabs).getTabAt(1)!!.select()
        settle(500)
        // Both stamps are collected but TotalQuota is 0, so the row and the detail both show the
        // out-of-stock label, the detail with btn_round_sml_3.
        assertEquals("已換罄", stampRows(main)[1].text(R.id.tv_beacon_action))
        stampRows(main)[1].performClick()
        settle(500)
        detail = fragment<BeaconDetailFragment>(main).view!!
        assertEquals("已換罄", detail.text(R.id.tv_beacon_detail_action))
        assertEquals(R.drawable.btn_round_sml_3, detail.imageRes(R.id.iv_beacon_detail_action))
    }

    // J35: redeem at the shop: a wrong code, Retry, Cancel; then the merchant's code redeems once
    @Test
    fun redeemACouponWithTheMerchantCode() {
        startBeacons()
        detect(1)
        val main = main()
        openBeaconsFromMenu(main)
        var scanner = openScannerFromNearby(main)
        // The scanner shows the title of the coupon it was opened for.
        assertEquals("晴天時裝九折優惠券", scanner.window.decorView.text(R.id.tv_scanner_item_title))

        scanner.scan("SHOP-999")
        var failed = awaitDialog(scanner)
        assertEquals("換領失敗\n\nQR碼不正確。", failed.message)
        // The positive button keeps the scanner open so it can scan again; the negative button
        // finishes it.
        failed.view!!.findViewById<View>(R.id.tv_dialog_positive).performClick()
        scanner.scan("SHOP-999")
        failed = awaitDialog(scanner)
        assertEquals("換領失敗\n\nQR碼不正確。", failed.message)
        failed.view!!.findViewById<View>(R.id.tv_dialog_negative).performClick()
        assertTrue(scanner.isFinishing)

        scanner = openScannerFromNearby(main)
        // Baseline for the broadcast sent after the redemption.
        val loads = broadcasts["3007"] ?: 0
        scanner.scan("SHOP-301")
        val done = awaitDialog(scanner)
        assertEquals("換領成功！", done.message)
        idleUntil { (broadcasts["3007"] ?: 0) > loads }
        assertEquals(1, MCPBeaconManager.getTransactionByContentId("BC1")!!.userRedeemed)
        done.view!!.findViewById<View>(R.id.tv_dialog_positive).performClick()
        assertTrue(scanner.isFinishing)
        // The redeemed coupon leaves the Nearby list, and only the message remains.
        assertEquals(listOf("BM1-1"), nearbyAdapter(main).itemList.map { it.subContentId })
    }

    // J35: the server's refusals (expired, withdrawn, out of stock) and a spent coupon
    @Test
    fun redeemErrorsShowTheirMessage() {
        startBeacons()
        detect(1)
        val main = main()
        openBeaconsFromMenu(main)
        val intent = scannerIntentFromNearby(main)
        val scanner = start(QRCodeScannerActivity::class.java, intent)
        // Serves the default data with one edit, scans the right code, presses the positive button
        // to stay in the scanner and returns the dialog text. serveBeacons starts from the file
        // each time, so the edits do not add up.
        val refusal = { edit: JsonObject.() -> Unit ->
            serveBeacons(edit)
            scanner.scan("SHOP-301")
            awaitDialog(scanner).run {
                view!!.findViewById<View>(R.id.tv_dialog_positive).performClick()
                message
            }
        }
        assertEquals("換領失敗\n\n此優惠券已過期。", refusal { content("BC1").addProperty("DisplayDateThru", "${LocalDate.now().minusDays(1)}") })
        // An empty Items array removes every coupon from Coupons.
        assertEquals("換領失敗\n\n此優惠券已取消。", refusal { category("Coupons").add("Items", JsonArray()) })
        assertEquals("換領失敗\n\n已換罄。", refusal { content("BC1").addProperty("TotalQuota", 0) })

        // Default data again, so the next scan succeeds.
        serveBeacons {}
        scanner.scan("SHOP-301")
        assertEquals("換領成功！", awaitDialog(scanner).message)
        // The same coupon again: the app finds it spent before asking the server.
        val again = start(QRCodeScannerActivity::class.java, intent)
        again.scan("SHOP-301")
        assertEquals("換領失敗", awaitDialog(again).message)
        assertEquals(1, MCPBeaconManager.getTransactionByContentId("BC1")!!.userRedeemed)
    }

    // ---- helpers ----

    /**
     * Starts MCPBeaconManager as the app does, by its first access (J36). It is an object, so in one test JVM its
     * init runs once while each test has new preferences and its own device: when the init ran in an earlier test
     * (its registration done, or lost with that test's main looper), the init's steps (registration, beacon list,
     * contents) run again.
     */
    private fun startBeacons(bluetoothOn: Boolean = true) {
        // Registered before the first access to the manager, so broadcasts from its start-up are
        // counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, IntentFilter("3007"))
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, IntentFilter("3008"))
        // The first read of displayableItems runs the object's init. The list's identity is kept
        // so the wait below can tell when a new list replaces it.
        val items = MCPBeaconManager.displayableItems
        // Both the adapter the manager holds and the default adapter are switched.
        shadowOf(bluetoothAdapter()).setEnabled(bluetoothOn)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
        // The init's steps must run again when its registration stream is already disposed, or
        // when no beacon token appears within 3000 ms.
        val again = (managerField("registerDeviceStream") as Disposable).isDisposed
                || runCatching { idleUntil(3000) { app.getBeaconToken().isNotEmpty() } }.isFailure
        // Calls the private registration again by reflection.
        if (again) managerCall("registerDeviceToBeacon")
        idleUntil { app.getBeaconToken().isNotEmpty() }
        if (again) {
            // Cleared so the wait below passes only once the device list has been fetched anew.
            MCPBeaconManager.beaconDevices = null
            managerCall("getBeaconDevices")
            MCPBeaconManager.refreshAllDisplayableItems()
        }
        // !== compares identity, so the wait ends only when a new item list replaces the one read
        // above.
        idleUntil { MCPBeaconManager.beaconDevices != null && MCPBeaconManager.displayableItems !== items }
    }

    /** The adapter MCPBeaconManager found when it started. */
    private fun bluetoothAdapter() = managerField("bluetoothAdapter") as BluetoothAdapter

    /**
     * Reads a private field by reflection, passing the object itself as the receiver.
     */
    private fun managerField(name: String) =
            MCPBeaconManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(MCPBeaconManager)

    // (the object's private getBeaconDevices() shares its JVM name with the property's getter)
    private fun managerCall(name: String) = MCPBeaconManager::class.java.declaredMethods
            .first { it.name == name && it.returnType == Void.TYPE }.apply { isAccessible = true }.invoke(MCPBeaconManager)

    /** A ranged beacon of the mall's UUID, major 1, as AltBeacon hands it over (1 m away unless [rssi] says other). */
    private fun beacon(minor: Int, rssi: Int = -59): Beacon =
            Beacon.Builder().setId1(UUID).setId2("1").setId3("$minor").setRssi(rssi).setTxPower(-59).build()

    /** The beacon of minor [minor] comes into range, as ForegroundBeaconService reports it; waits for the refresh. */
    private fun detect(minor: Int) {
        // The count is read before activation; the wait passes on the next "3007" broadcast, then
        // settle lets the screens redraw.
        val loads = broadcasts["3007"] ?: 0
        MCPBeaconManager.activateDetectedBeacon(beacon(minor))
        idleUntil { (broadcasts["3007"] ?: 0) > loads }
        settle(300)
    }

    /**
     * Throws when no item has that id.
     */
    private fun item(subContentId: String) = MCPBeaconManager.displayableItems.first { it.subContentId == subContentId }

    /** Serves the default beacon data (stubs/server/data/beacons/beacons.json) changed by [edit]. */
    private fun serveBeacons(edit: JsonObject.() -> Unit) {
        // A relative path, resolved against the working directory of the test run. Only the served
        // copy changes, never the file.
        val data = JsonParser().parse(File("stubs/server/data/beacons/beacons.json").readText()).asJsonObject
        serve("beacons/beacons.json", data.apply(edit).toString())
    }

    private fun JsonObject.category(name: String) = getAsJsonObject("contents").getAsJsonObject(name)

    /**
     * Searches the Items of every category for the ContentId and throws when none matches.
     */
    private fun JsonObject.content(id: String) = getAsJsonObject("contents").entrySet()
            .flatMap { it.value.asJsonObject.getAsJsonArray("Items") }.map { it.asJsonObject }.first { it["ContentId"].asString == id }

    /** Content [from] as [id] (sub-contents [id]-1...), with fields changed; "AssocBeaconIds" goes to its sub-contents. */
    private fun JsonObject.copyOf(from: String, id: String, vararg fields: Pair<String, Any>): JsonObject {
        // A deep copy, so the edits leave the source content in the data untouched.
        val copy = content(from).deepCopy()
        copy.addProperty("ContentId", id)
        // Sub-contents are renumbered from 1: copying BC1 as CA names its first sub-content CA-1.
        copy.getAsJsonArray("SubContents").forEachIndexed { i, sub -> sub.asJsonObject.addProperty("SubContentId", "$id-${i + 1}") }
        for ((key, value) in fields) when {
            // A comma list becomes a JSON array on each sub-content: "B1,B2" gives ["B1","B2"] and
            // "" gives an empty array.
            key == "AssocBeaconIds" -> copy.getAsJsonArray("SubContents").forEach {
                it.asJsonObject.add(key, JsonArray().apply { (value as String).split(",").filter { b -> b.isNotEmpty() }.forEach { b -> add(b) } })
            }
            // Numbers stay JSON numbers; any other value is stored as its string.
            value is Number -> copy.addProperty(key, value)
            else -> copy.addProperty(key, value.toString())
        }
        return copy
    }

    private fun openBeaconsFromMenu(main: MainActivity): BeaconFragment {
        // Bottom bar button 5 opens the menu, then the beacon tile is clicked among the shown
        // views.
        main.findViewById<View>(R.id.bottom_bar_button_5).performClick()
        settle(300)
        shownViews(main.window.decorView).first { it.id == R.id.menu_item_beacon }.performClick()
        // the map's address comes from the beacon service
        idleUntil { fragment<BeaconFragment>(main).view?.findViewById<View>(R.id.iv_beacon_location_map)?.isShown == true }
        return fragment(main)
    }

    /**
     * Lists shown views, parent before children, skipping hidden subtrees.
     */
    private fun shownViews(view: View): List<View> = if (!view.isShown) emptyList() else
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shownViews(view.getChildAt(it)) } else emptyList()

    /**
     * The last added fragment of the type, in parent-first order; throws when none is added.
     */
    private inline fun <reified T : Fragment> fragment(main: MainActivity): T =
            allFragments(main.supportFragmentManager).filterIsInstance<T>().last { it.isAdded }

    private fun allFragments(fm: FragmentManager): List<Fragment> =
            fm.fragments.filterNotNull().flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /**
     * Only attached rows are children. They are sorted by adapter position because child order
     * need not follow it.
     */
    private fun rows(list: RecyclerViewSuite): List<View> {
        settle(300)
        val rv = list.recyclerView
        return (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
    }

    private fun nearbyRows(main: MainActivity) = rows(fragment<BeaconNearbyFragment>(main).view!!.findViewById(R.id.rv_the_only_recyclerview))

    private fun nearbyAdapter(main: MainActivity) =
            fragment<BeaconNearbyFragment>(main).view!!.findViewById<RecyclerViewSuite>(R.id.rv_the_only_recyclerview).recyclerView.adapter as BeaconNearbyAdapter

    private fun stampRows(main: MainActivity) = rows(fragment<BeaconStampsFragment>(main).view!!.findViewById(R.id.rv_beacon_collected_stamps))

    private fun stampsAdapter(main: MainActivity) =
            fragment<BeaconStampsFragment>(main).view!!.findViewById<RecyclerViewSuite>(R.id.rv_beacon_collected_stamps).recyclerView.adapter as BeaconCollectedStampsAdapter

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The resource id Robolectric recorded when the drawable was created.
     */
    private fun View.imageRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun scannerIntentFromNearby(main: MainActivity): Intent {
        // Finds the BC1 card by its tag, clicks its action and returns the recorded intent.
        nearbyRows(main).first { (it.tag as? DisplayableBeaconItem)?.contentId == "BC1" }.findViewById<View>(R.id.iv_beacon_action).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun openScannerFromNearby(main: MainActivity) = start(QRCodeScannerActivity::class.java, scannerIntentFromNearby(main))

    private fun main() = start(MainActivity::class.java, null)

    /**
     * Each controller is kept for teardown, and settle gives the screen time to load.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
            Robolectric.buildActivity(type, intent).also { activities += it }.setup().get().also { settle(500) }

    /** Hands a decoded QR code to the scanner, where zxing's BarcodeView calls the activity back. */
    private fun QRCodeScannerActivity.scan(text: String) {
        val view = findViewById<BarcodeView>(R.id.scanner_camera_view)
        // Reflection on a private field of zxing's BarcodeView, so this depends on that field's
        // name.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
    }

    /**
     * Only added dialogs held directly by this manager, not by its child managers.
     */
    private fun dialogs(fm: FragmentManager) = fm.fragments.filterIsInstance<SimpleTextDialogFragment>().filter { it.isAdded }

    private fun awaitDialog(activity: QRCodeScannerActivity): SimpleTextDialogFragment {
        idleUntil { dialogs(activity.supportFragmentManager).isNotEmpty() }
        // Exactly one dialog must be open.
        return dialogs(activity.supportFragmentManager).single()
    }

    private val SimpleTextDialogFragment.message get() = view!!.text(R.id.tv_dialog_text)

    /** The posted notifications that open the app (not the ranging service's own). */
    private fun beaconNotes() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter { it.contentIntent != null }

    /**
     * Reads "null" when the text extra is missing.
     */
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * -1 when the wrapped intent has no redirect extra.
     */
    private val Notification.redirect get() = shadowOf(contentIntent).savedIntent.getIntExtra("notification_redirect_type", -1)

    companion object {
        const val UUID = "AA6B027C-2389-47CE-8C7E-D1571D248327"
        // AltBeacon treats the null major and minor as wildcards, so the region matches every
        // beacon of this UUID.
        val REGION = Region("backgroundRegion", Identifier.parse(UUID), null, null)
    }
}
