/*
 * Robolectric tests that drive MainActivity to the Parking tab and check its five areas: vacancy
 * labels and map pins, the record lookup by card number, the reminder alarm and its notification,
 * the offers web page and the tariff text. `parking(page)` starts the activity, clicks the fourth
 * bottom-bar button and selects a pager tab; `page` and `record` then reach the live fragments
 * inside that pager. `serveGravitas` rewrites the backend data before a test starts, replacing
 * only the parking records and car parks. `parking` sets `controller`, so every use of
 * `controller` must come after it. Two tests call ParkingVacancy and ParkingRecord directly, with
 * no activity.
 */
package com.dradavex.mcpclub.parking

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import com.dradavex.mcpclub.AppTest
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getOctopusNumber
import com.dradavex.mcpclub.extensions.setOctopusNumber
import com.dradavex.mcpclub.extensions.toHourString
import com.dradavex.mcpclub.extensions.toMinuteString
import com.dradavex.mcpclub.libraries.HostFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** J14–J18: the Parking tab's info (vacancies, map pins), record, reminder alarm, offers and charges pages. */
class ParkingTest : AppTest() {

    /**
     * Base URL from the "mcp.server" system property; the offers test builds its expected WebView
     * URL from it.
     */
    private val server = System.getProperty("mcp.server")
    /**
     * A getter, so each access reads the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow over the real AlarmManager service; its nextScheduledAlarm is null once notice-off
     * has cancelled the alarm.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * Same pattern as the entryTime strings in the record JSON, for example "2024-07-01 10:00:00";
     * it keeps whole seconds only and uses the JVM's default time zone.
     */
    private val times = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * lateinit: reading it before `parking` has run throws, and the info and reminder tests read
     * it afterwards for started activities and new intents.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Starts the app without the launch pop-up, opens the Parking tab and selects [page] of its pager. */
    private fun parking(page: Int): ParkingFragment {
        serve("xml/tc/popup.xml", "<LandingSlider></LandingSlider>")
        // setup() takes the activity through create, start and resume, so the bottom bar exists
        // before the click below.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(300)
        controller.get().findViewById<View>(R.id.bottom_bar_button_4).performClick()
        settle(300)
        // The tab's root must be a ParkingFragment, or the cast throws and the test fails here.
        val parking = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container4) as ParkingFragment
        // Tab index equals pager page: 0 info, 1 record, 2 offers and 3 charges, as the tests
        // below use them.
        parking.view!!.findViewById<TabLayout>(R.id.tl_parking_tabs).getTabAt(page)!!.select()
        settle(300)
        return parking
    }

    /**
     * Returns the adapter's live fragment for that page; `!!` fails fast if the page has not been
     * made yet, so call it only after selecting and settling.
     */
    private fun ParkingFragment.page(page: Int): Fragment =
        (view!!.findViewById<ViewPager>(R.id.vp_parking_pager).adapter as ParkingPagerAdapter).getInstantiatedFragment(page)!!

    /** The fragment the record page's host shows now. */
    private fun ParkingFragment.record(): Fragment? = (page(1) as HostFragment).childFragmentManager.findFragmentById(R.id.fl_fragment_host)

    /**
     * Reads a TextView's text as a String; it throws if the fragment's view is gone.
     */
    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /**
     * Each click is followed by settle(200) so callers can assert right after a tap.
     */
    private fun Fragment.tap(id: Int) {
        view!!.findViewById<View>(id).performClick()
        settle(200)
    }

    /** Serves the default app backend data with these car parks' vacancies and parking records (card to entry time). */
    private fun serveGravitas(central: Int = 120, discovery: Int = 8, vararg records: Pair<String, Date>) {
        // The data file's path comes from "mcp.data", defaulting to stubs/server/data; only the
        // two arrays below are replaced and every other key is kept.
        val data = JsonParser().parse(File(System.getProperty("mcp.data", "stubs/server/data"), "gravitas/tc.json").readText()).asJsonObject
        // Each pair becomes one record with carparkId 2 and its Date formatted by `times`; with no
        // pairs the array is "[]", so no card has a record.
        data.add("parkingRecords", JsonParser().parse(records.joinToString(",", "[", "]") {
            """{"octopusCardNo": "${it.first}", "carparkId": 2, "entryTime": "${times.format(it.second)}"}""" }))
        // Vacancies come from the arguments; vacancyBands passes 101 and 100 to sit on either side
        // of the top band edge.
        data.add("carParks", JsonParser().parse("""[{"carparkId": "mcp2 ", "hourlyAvailability": $central, "hourlyTotalSpace": 500},
            {"carparkId": "mcp3", "hourlyAvailability": $discovery, "hourlyTotalSpace": 300}]"""))
        serve("gravitas/tc.json", data.toString())
    }

    /**
     * Current time is cut to whole seconds before subtracting, because `times` drops milliseconds;
     * a formatted and re-parsed entry then equals `entry.time` exactly, as
     * alarmTimesOneOffEveryHourAndPast needs. For m = 95 the result is 5700 s before the current
     * second.
     */
    private fun minutesAgo(m: Int) = Date((System.currentTimeMillis() / 1000 - m * 60L) * 1000)

    @Test
    fun infoShowsVacanciesAndPinTapsFocusThenNavigate() {
        val info = parking(0).page(0) as ParkingInfoFragment
        // Waits for the loaded vacancy; "100+" is the top band, as vacancyBands shows.
        idleUntil { info.text(R.id.tv_parking_info_central_vacancy) == "100+" }
        assertEquals(app.getString(R.string.parking_info_vacancy_full), info.text(R.id.tv_parking_info_discovery_vacancy))

        // The map arrives through a callback, so the test polls until it is set.
        var map: GoogleMap? = null
        (info.childFragmentManager.findFragmentById(R.id.fl_parking_info_google_map) as SupportMapFragment).getMapAsync { map = it }
        idleUntil { map != null }
        val m = map!!
        // Central is focused at the start: its tapped pin opens navigation, here the web map (no maps app)
        fun at(lat: Double): Marker = m.markers.single { it.position.latitude == lat }
        // The camera target starts at a latitude different from Central's pin (22.3228321), and
        // the zero tolerance demands exact values.
        assertEquals(22.3239288, m.cameraPosition.target.latitude, 0.0)
        // the Discovery icon below the map focuses Discovery
        info.tap(R.id.iv_parking_info_discovery_icon)
        // Tapping the icon moves the camera target to Discovery's latitude.
        assertEquals(22.32332, m.cameraPosition.target.latitude, 0.0)
        // a tap on the unfocused Central pin focuses it; a second tap opens navigation, or the web map without the app
        m.clickMarker(at(22.3228321))
        assertEquals(22.3239288, m.cameraPosition.target.latitude, 0.0)
        m.clickMarker(at(22.3228321))
        // No activity resolves the navigation intent yet, so the started one is the web map URL.
        val web = shadowOf(controller.get()).nextStartedActivity
        assertTrue(web.dataString!!.startsWith("https://www.google.com.hk/maps/place/"))
        // The exact navigation intent the app should fire; registering a ResolveInfo for it makes
        // the package manager find a handler.
        val nav = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=新都城中心二期停車場,香港&mode=d&avoid=f"))
            .setPackage("com.google.android.apps.maps")
        shadowOf(app.packageManager).addResolveInfoForIntent(nav, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Maps" }
        })
        // Central is still focused, so this third tap navigates, now with the maps app.
        m.clickMarker(at(22.3228321))
        // filterEquals compares action, data, package, type, component and categories, but not
        // extras.
        assertTrue(nav.filterEquals(shadowOf(controller.get()).nextStartedActivity))
    }

    @Test
    fun recordByCardShowsTimesNoRecordDialogAmendAndReset() {
        val parking = parking(1)
        val input = parking.record() as ParkingRecordFragment
        // An empty field submits nothing: the host still shows the same input fragment instance.
        input.tap(R.id.btn_parking_record_submit)
        assertTrue(parking.record() === input)
        input.view!!.findViewById<EditText>(R.id.et_parking_record_octopus_input).setText("12345678")
        input.tap(R.id.btn_parking_record_submit)
        // A valid number is saved before the host swaps to the detail screen.
        assertEquals("12345678", app.getOctopusNumber())
        val detail = parking.record() as ParkingRecordDetailFragment
        // 1 h 35 min elapsed, matching the entry time 95 minutes ago checked on the next line.
        idleUntil { detail.text(R.id.tv_parking_record_detail_elapsed_time_minute) == "35" }
        assertEquals("1", detail.text(R.id.tv_parking_record_detail_elapsed_time_hour))
        assertEquals(SimpleDateFormat("HH:mm").format(minutesAgo(95)), detail.text(R.id.tv_parking_record_start_time))
        // away to the charges page and back, the page's view is made again and the time still counts on
        val pager = parking.view!!.findViewById<ViewPager>(R.id.vp_parking_pager)
        pager.setCurrentItem(3, false)
        settle(300)
        pager.setCurrentItem(1, false)
        idleUntil { detail.text(R.id.tv_parking_record_detail_elapsed_time_minute) == "35" }
        // Moving the main looper's clock 90 s must raise the minute count by one, so the screen
        // ticks by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        assertEquals("36", detail.text(R.id.tv_parking_record_detail_elapsed_time_minute))

        // amend to a card that is not parked: the number is saved on leaving the field and "no record" shows
        detail.tap(R.id.btn_parking_record_edit)
        val field = detail.view!!.findViewById<EditText>(R.id.et_parking_record_detail_octopus_input)
        // Edit enables the field and gives it focus, so clearFocus below fires its focus-lost
        // handling.
        assertTrue(field.isEnabled && field.hasFocus())
        // an emptied field gets the number back
        field.setText("")
        // Focus loss with empty text puts the saved number back.
        field.clearFocus()
        assertEquals("12345678", field.text.toString())
        detail.tap(R.id.btn_parking_record_edit)
        field.setText("87654321")
        field.clearFocus()
        // The no-record dialog is a child fragment of the detail screen, found by its tag.
        idleUntil { detail.childFragmentManager.findFragmentByTag("No Parking Record found") != null }
        assertEquals("87654321", app.getOctopusNumber())
        assertEquals(app.getString(R.string.parking_record_no_entry_time), detail.text(R.id.tv_parking_record_start_time))
        assertEquals("--", detail.text(R.id.tv_parking_record_detail_elapsed_time_hour))
        (detail.childFragmentManager.findFragmentByTag("No Parking Record found") as DialogFragment).dismiss()

        // Reset swaps the host back to the input fragment and clears the saved number to "".
        detail.tap(R.id.btn_parking_record_reset)
        settle(300)
        assertTrue(parking.record() is ParkingRecordFragment)
        assertEquals("", app.getOctopusNumber())
    }

    @Test
    fun reminderSchedulesAlarmWhoseNotificationOpensRecordPage() {
        // With a saved number the record page opens straight on the detail screen.
        app.setOctopusNumber("12345678")
        val detail = parking(1).record() as ParkingRecordDetailFragment
        idleUntil { detail.text(R.id.tv_parking_record_detail_elapsed_time_hour) == "1" }
        // expected stay 2 h from the picker (1–24 h, 0 or 30 min), then notice on
        detail.tap(R.id.ll_parking_record_detail_alarm_expect_time_section)
        val picker = detail.childFragmentManager.findFragmentByTag("Hour Minute Picker") as DialogFragment
        val hours = picker.dialog.findViewById<NumberPicker>(R.id.picker_hour)
        // setValueInternal is private, so it is called by reflection; notify=true fires the change
        // listener as a scroll would. Index 1 ends as 2 h, per the text checked below.
        ReflectionHelpers.callInstanceMethod<Any>(hours, "setValueInternal",
            ClassParameter.from(Int::class.java, 1), ClassParameter.from(Boolean::class.java, true))
        picker.dialog.findViewById<View>(R.id.tv_dialog_positive).performClick()
        settle(200)
        assertEquals("2小時0分鐘", detail.text(R.id.tv_parking_record_detail_exptected_parking_time))
        detail.tap(R.id.tv_parking_record_notice_on)

        // entry 95 min ago + 2 h stay - 15 min offset: in 10 minutes
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(System.currentTimeMillis() + 600000.0, alarm.triggerAtTime.toDouble(), 60000.0)
        // An interval of 0 marks a one-off alarm.
        assertEquals(0L, alarm.interval)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(ParkingAlarmReceiver::class.java.name, fired.component!!.className)

        // send() fires the PendingIntent into ParkingAlarmReceiver, which posts the notification
        // checked next.
        alarm.operation!!.send()
        settle(100)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("parkingNotification", notification.channelId)
        assertTrue(notification.extras.getCharSequence("android.text")!!.contains("15分鐘"))
        val open = shadowOf(notification.contentIntent).savedIntent
        // Redirect type 201 is the code the tap carries; newIntent below delivers it as a tap
        // would.
        assertEquals(201, open.getIntExtra("notification_redirect_type", -1))
        controller.newIntent(open)
        settle(300)
        val main = controller.get()
        // The record page opens on tab 4, in fragment_container5, with its pager on page 1.
        assertEquals(4, main.currentTabPosition)
        val pushed = main.supportFragmentManager.findFragmentById(R.id.fragment_container5) as ParkingFragment
        assertEquals(1, pushed.view!!.findViewById<ViewPager>(R.id.vp_parking_pager).currentItem)
    }

    @Test
    fun offersPageLoadsParkingOfferUrl() {
        val offers = parking(2).page(2)
        // Flattens the whole view tree and requires exactly one WebView in it.
        val web = views(offers.view!!).filterIsInstance<WebView>().single()
        assertEquals("$server/web/webpage/tc/parkingOffer.php?noBG=1", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun chargesPageShowsParkingXmlTariff() {
        val charges = parking(3).page(3) as ParkingChargeFragment
        // The tariff loads asynchronously, so the test waits for any text first.
        idleUntil { charges.text(R.id.tv_parking_charge_weekday).isNotEmpty() }
        assertEquals(app.getString(R.string.parking_charge_private_cars_weekday, "$20", "$10", "08:00-18:00", "$150", "18:00-08:00", "$80"),
            charges.text(R.id.tv_parking_charge_weekday))
        assertEquals(app.getString(R.string.parking_charge_private_cars_holiday, "$25", "$12", "08:00-18:00", "$180", "18:00-08:00", "$90"),
            charges.text(R.id.tv_parking_charge_holiday))
        assertEquals(app.getString(R.string.parking_charge_lorry, "不超過5.5公噸", "$30"), charges.text(R.id.tv_parking_charge_lorry))
        assertEquals(app.getString(R.string.parking_charge_effective_date, "01/01/2020", "31/12/2099"), charges.text(R.id.tv_parking_charge_effective_date))
    }

    /**
     * Depth-first, parent before children; a plain View yields a list of itself alone.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun vacancyBands() {
        // 101 falls in the top band and 100 one band lower, so the edge lies between them.
        serveGravitas(central = 101, discovery = 100)
        val info = parking(0).page(0)
        idleUntil { info.text(R.id.tv_parking_info_central_vacancy) == "100+" }
        assertEquals("50+", info.text(R.id.tv_parking_info_discovery_vacancy))
        // the rest of the bands as the page shows them
        val full = app.getString(R.string.parking_info_vacancy_full)
        // Bands traced: above 100 is "100+", 51–100 is "50+", 11–50 is "10+", and 10 or less,
        // including 0 and negatives, is full; the key is the failure message.
        mapOf(51 to "50+", 50 to "10+", 11 to "10+", 10 to full, 0 to full, -1 to full).forEach { (n, label) ->
            assertEquals("$n", label, ParkingVacancy("mcp2", n).getDisplayVacancy(app))
        }
    }

    @Test
    fun elapsedTimeText() {
        fun record(entry: String, system: String) = ParkingRecord("1", entry, 2, system, "N1")
        // 10:00:00 to 11:35:59 is 5759 s, shown as 1 h and 35 min; leftover seconds are dropped.
        val r = record("2024-07-01 10:00:00", "2024-07-01 11:35:59")
        assertEquals("1" to "35", r.elapsedTime.toHourString() to r.elapsedTime.toMinuteString())
        // From entry "2024-07-01 10:00:00" the property gives "10:00".
        assertEquals("10:00", r.entryTimeInMinuteAndSeconds)
        // 26 h 5 min: hours do not wrap at 24 and minutes are zero-padded.
        val day = record("2024-07-01 10:00:00", "2024-07-02 12:05:00").elapsedTime
        assertEquals("26" to "05", day.toHourString() to day.toMinuteString())
        // a system time before entry, or a time that does not parse, counts as nothing elapsed
        assertEquals(0L, record("2024-07-01 10:00:00", "2024-07-01 09:00:00").elapsedTime)
        assertEquals(0L, record("", "2024-07-01 09:00:00").elapsedTime)
        assertEquals("", record("", "").entryTimeInMinuteAndSeconds)
        // a record read back from a parcel (saved state, an intent extra), here with no entry time
        val parcel = Parcel.obtain().apply { writeParcelable(ParkingRecord("1", null, 2, "", "N1"), 0); setDataPosition(0) }
        assertEquals(Long.MAX_VALUE, parcel.readParcelable<ParkingRecord>(ParkingRecord::class.java.classLoader)!!.entryTimeInMs)
    }

    @Test
    fun alarmTimesOneOffEveryHourAndPast() {
        val entry = minutesAgo(95)
        // The spread operator passes the array as the vararg; the vacancy arguments keep their
        // defaults.
        serveGravitas(records = *arrayOf("ALARM-1" to entry))
        app.setOctopusNumber("ALARM-1")
        val detail = parking(1).record() as ParkingRecordDetailFragment
        idleUntil { detail.text(R.id.tv_parking_record_detail_elapsed_time_minute) == "35" }
        // one-off: entry + 1 h stay is past, so no alarm
        detail.tap(R.id.tv_parking_record_notice_on)
        assertNull(alarms.nextScheduledAlarm)
        // every hour: moved on to entry + 2 h, 15 min before, repeating hourly
        detail.view!!.findViewById<Switch>(R.id.switch_parking_record_notification_switch).isChecked = true
        val hourly = alarms.nextScheduledAlarm!!
        assertEquals(entry.time + 2 * 3600000L - 900000L, hourly.triggerAtTime)
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval)
        // a new offset from the picker (15 or 30 min) moves it
        detail.tap(R.id.ll_parking_record_detail_alarm_offset_section)
        val picker = detail.childFragmentManager.findFragmentByTag("Minute Picker") as DialogFragment
        ReflectionHelpers.callInstanceMethod<Any>(picker.dialog.findViewById<NumberPicker>(R.id.picker_minute), "setValueInternal",
            ClassParameter.from(Int::class.java, 1), ClassParameter.from(Boolean::class.java, true))
        picker.dialog.findViewById<View>(R.id.tv_dialog_positive).performClick()
        settle(200)
        // Index 1 of the minute picker is the 30-min offset, so the trigger moves 15 min earlier.
        assertEquals(entry.time + 2 * 3600000L - 1800000L, alarms.nextScheduledAlarm!!.triggerAtTime)
        // notice off cancels it, and the hourly switch then sets none
        detail.tap(R.id.tv_parking_record_notice_off)
        assertNull(alarms.nextScheduledAlarm)
        // Switching off and on again still sets nothing while notice is off.
        detail.view!!.findViewById<Switch>(R.id.switch_parking_record_notification_switch).apply { isChecked = false; isChecked = true }
        assertNull(alarms.nextScheduledAlarm)
    }
}
