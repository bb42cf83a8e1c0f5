/*
 * Keeps one app-wide beacon controller. It monitors a single beacon UUID region with the AltBeacon
 * library, registers the device with the backend, and caches the backend's beacon list,
 * displayable items and content transactions. When a listed beacon is detected, it activates that
 * beacon's sub-content, posts notifications, collects stamps and then reloads the items. The three
 * caches (beaconDevices, displayableItems, latestTransactions) are shared state, and every lookup
 * helper reads them as they are at call time. Matching only works once getBeaconDevices and
 * refreshAllDisplayableItems have succeeded; until then detections find nothing.
 */
package com.dradavex.mcpclub.ibeacon

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.getBeaconDetectionDistance
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getUUID
import com.dradavex.mcpclub.extensions.isReceivePush
import com.dradavex.mcpclub.extensions.lastDigits
import com.dradavex.mcpclub.extensions.setBeaconDetectionDistance
import com.dradavex.mcpclub.extensions.setBeaconToken
import com.dradavex.mcpclub.extensions.setLastActivatedSubContentId
import com.dradavex.mcpclub.libraries.SelfDisposeObserver

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.startup.BootstrapNotifier
import org.altbeacon.beacon.startup.RegionBootstrap

/**
 * A Kotlin object is built on first reference. The property initializers and then the init block
 * run at that point, so the first touch starts scanning and fires four network requests.
 */
object MCPBeaconManager : BootstrapNotifier {

    /**
     * This is null on hardware without Bluetooth, so every status method checks it before reading
     * isEnabled.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    const val BLUETOOTH_ON = 0
    const val BLUETOOTH_OFF = 1
    const val BLUETOOTH_UNAVAILABLE = -1

    private var hasBLE = false

    /**
     * Below API 18 this returns false without writing the field, so the field keeps whatever an
     * earlier call stored.
     */
    fun hasBLE(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false
        hasBLE = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        return hasBLE
    }

    /**
     * Returns BLUETOOTH_UNAVAILABLE when there is no adapter or no BLE feature, BLUETOOTH_OFF when
     * the adapter is disabled, and BLUETOOTH_ON otherwise. For example, a BLE phone with Bluetooth
     * switched off yields 1.
     */
    fun isBlueToothOnAndSupportBLE(context: Context): Int {
        return if (bluetoothAdapter == null || !hasBLE(context)) BLUETOOTH_UNAVAILABLE else
            if (!bluetoothAdapter.isEnabled) BLUETOOTH_OFF else BLUETOOTH_ON
    }

    /**
     * Same as isBlueToothOnAndSupportBLE but skips the BLE feature check, so a non-BLE device with
     * Bluetooth enabled still reports BLUETOOTH_ON.
     */
    fun isBlueToothOn(): Int {
        return if (bluetoothAdapter == null) BLUETOOTH_UNAVAILABLE else
            if (!bluetoothAdapter.isEnabled) BLUETOOTH_OFF else BLUETOOTH_ON
    }

    /**
     * Does nothing when Bluetooth is unavailable or already on. enable() only requests the change
     * and does not wait for it.
     */
    fun turnOn() {
        // Turn on bluetooth if it is off.
        if (isBlueToothOn() == BLUETOOTH_OFF) {
            bluetoothAdapter?.enable()
        }
    }

    // Background
    private var region: Region? = null
    private var regionBootstrap: RegionBootstrap? = null
    /**
     * Stays null until getBeaconDevices succeeds, and getBeaconIdIfListed treats null as "no
     * beacon listed". Each region entry replaces it with a fresh list.
     */
    var beaconDevices: List<BeaconDevice>? = null
    private var beaconManager: BeaconManager? = null

    var displayableItems = mutableListOf<DisplayableBeaconItem>()
    /**
     * Stamps and coupons are kept whether or not they are activated, and other types only when
     * isActivated() is true. Input order is preserved in a new list, so callers may change the
     * result without touching displayableItems.
     */
    fun getFilteredDisplayableItems(): MutableList<DisplayableBeaconItem> {
        val result = mutableListOf<DisplayableBeaconItem>()
        displayableItems.forEach {
            if (it.type == Configuration.BEACON_TYPE_STAMP || it.type == Configuration.BEACON_TYPE_COUPON) {
                result.add(it)
            } else if (it.isActivated()) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * These hold the subscriptions of the three startup requests. Each is reassigned on every
     * call, and only registerDeviceStream is disposed explicitly.
     */
    private var getBeaconDeviceStream: Disposable? = null
    private var getDisplayableItemsStream: Disposable? = null
    private var registerDeviceStream: Disposable? = null

    /**
     * Kept in step with the server by updateTransactions and read by getTransactionByContentId. It
     * has at most one entry per contentId only if no duplicates are passed in one call.
     */
    var latestTransactions: MutableList<BeaconContentTransaction> = mutableListOf()

    /**
     * Read once from stored settings when the object is built. A later registration response saves
     * a new distance to storage but does not update this field.
     */
    var detectionDistance = applicationContext.getBeaconDetectionDistance()

    /**
     * Declared after the property initializers, so those run first and the fields this block fills
     * are not reset afterwards. Scanning setup comes first so that the region exists before any
     * detection.
     */
    init {
        setupBeaconBackgroundScanning()
        registerDeviceToBeacon()
        getBeaconDevices()
        refreshAllDisplayableItems()
    }

    /**
     * RegionBootstrap and the other methods of this object use this as their context, so it always
     * resolves to the application rather than an activity.
     */
    override fun getApplicationContext(): Context {
        return MCPApplication.get()
    }

    /**
     * Runs only from init. It adds a parser each time it runs, so calling it again would stack
     * duplicate parsers on the shared BeaconManager.
     */
    private fun setupBeaconBackgroundScanning() {
        // Constructing BackgroundPowerSaver is enough for it to switch the manager between
        // foreground and background scan modes as activities change; the instance is not kept.
        BackgroundPowerSaver(applicationContext)
        beaconManager = BeaconManager.getInstanceForApplication(applicationContext)
        beaconManager!!.beaconParsers.add(
            BeaconParser().setBeaconLayout(Configuration.BEACON_LAYOUT)
        )
        val scanPeriod = Configuration.BEACON_BACKGROUND_SCAN_TIME.toLong()
        beaconManager!!.backgroundScanPeriod = scanPeriod
        val betweenScanPeriod = Configuration.BEACON_BACKGROUND_SCAN_INTERVAL.toLong()
        beaconManager!!.backgroundBetweenScanPeriod = betweenScanPeriod
        // Foreground scanning uses the same periods as background, so the scan rate does not
        // change when the app comes to the front.
        beaconManager!!.foregroundScanPeriod = scanPeriod
        beaconManager!!.foregroundBetweenScanPeriod = betweenScanPeriod

        // Major and minor are null, which AltBeacon treats as wildcards. Any beacon with the
        // configured UUID enters this region.
        region = Region(
            Constants.BEACON_BACKGROUND_REGION_ID,
            Identifier.parse(Configuration.BEACON_UUID),
            null,
            null
        )

        // Creating the bootstrap starts region monitoring and routes enter, exit and state events
        // to the overrides at the bottom of this object.
        regionBootstrap = RegionBootstrap(this, region)
    }

    /**
     * Stops monitoring until resumeBackgroundScanning builds a new bootstrap. didEnterRegion also
     * disables it.
     */
    fun stopBackgroundScanning() {
        regionBootstrap?.disable()
    }

    /**
     * Restores the scan periods and monitors the same region again with a new bootstrap. It relies
     * on init having set beaconManager and region, and the !! throws if beaconManager were still
     * null.
     */
    fun resumeBackgroundScanning() {
        val scanPeriod = Configuration.BEACON_BACKGROUND_SCAN_TIME.toLong()
        beaconManager!!.backgroundScanPeriod = scanPeriod
        val betweenScanPeriod = Configuration.BEACON_BACKGROUND_SCAN_INTERVAL.toLong()
        beaconManager!!.backgroundBetweenScanPeriod = betweenScanPeriod
        beaconManager!!.foregroundScanPeriod = scanPeriod
        beaconManager!!.foregroundBetweenScanPeriod = betweenScanPeriod
        regionBootstrap = RegionBootstrap(this, region)
    }

    /**
     * Sends the device UUID and hardware and OS details. A null authToken in the reply is stored
     * as an empty string.
     */
    private fun registerDeviceToBeacon() {
        val params = RegisterDeviceRequest().apply {
            deviceIdentifier = applicationContext.getUUID()
            manufacturer = Build.MANUFACTURER
            model = Build.MODEL
            platform = "ANDROID"
            osVersion = Build.VERSION.RELEASE
        }
        // On success the token and the server's detection distance are saved, then the
        // subscription is disposed. On failure only an error is logged, so the stored token is
        // left as it was.
        registerDeviceStream = APIManager.registerDeviceToBeacon(
            params
        )
            .subscribe({ r ->
                // Save the beacon auth token.
                applicationContext.setBeaconToken(r.authToken ?: "")
                applicationContext.setBeaconDetectionDistance(r.detectionDistance)
                Log.i("BeaconAPI", "RegisterDeviceToBeacon successful")
                Log.i("BeaconAPI", "RegisterDeviceToBeacon successful, distance: ${r.detectionDistance}")
                registerDeviceStream!!.dispose()
            }, {
                Log.e("MCPBeaconManager", "Failed to register beacon device after tried for 50 times.")
            })
    }

    /**
     * A successful reply replaces beaconDevices entirely, and each device is logged. On error the
     * previous list stays in place.
     */
    private fun getBeaconDevices() {
        getBeaconDeviceStream = APIManager.getAllBeacons().subscribe({
            beaconDevices = it
            for (device in it) {
                Log.i("BeaconDeviceInfo", "$device")
            }
        }, {
            Log.e("MCPBeaconManager", "Failed to get beacon devices after tried for 50 times.")
        })
    }

    /**
     * The list is replaced as a whole rather than merged, so any item the server no longer returns
     * disappears from displayableItems.
     */
    fun refreshAllDisplayableItems() {
        getDisplayableItemsStream = APIManager.getAllDisplayableBeaconItemsWithTransactions(applicationContext)
            .subscribe({ items ->
                displayableItems = items.toMutableList()
                // BROADCAST_BEACON_CONTENT_UPDATE tells local receivers that displayableItems was
                // replaced. It is sent only on success.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(Constants.BROADCAST_BEACON_CONTENT_UPDATE))
            }, {
                Log.e("MCPBeaconManager", "Failed to get beacon marketing content after tried for 50 times.")
            })
    }

    fun updateTransactions(transactions: List<BeaconContentTransaction?>) {
        val toBeAdded = mutableListOf<BeaconContentTransaction>()
        transactions.forEach {
            var isUpdated = false
            // Every existing entry with the same contentId is overwritten, not just the first. An
            // input of [A(id 1), B(id 2)] against a list holding id 1 replaces that entry and
            // queues B to be appended.
            latestTransactions.forEachIndexed { index, beaconContentTransaction ->
                if (it != null && beaconContentTransaction.contentId == it.contentId) {
                    latestTransactions[index] = it
                    isUpdated = true
                }
            }
            if (!isUpdated && it != null) {
                toBeAdded.add(it)
            }
        }
        latestTransactions.addAll(toBeAdded)
        // Entries are matched by contentId. A matching entry is replaced in place, and an
        // unmatched one is appended after the loop, so the list is not changed while it is being
        // iterated. Null entries are skipped. The update is broadcast even when the input is empty.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(Constants.BROADCAST_BEACON_TRANSACTION_UPDATE))
    }

    /**
     * Linear scan that returns the first entry with an equal contentId, or null when none matches.
     */
    fun getTransactionByContentId(contentId: String): BeaconContentTransaction? {
        latestTransactions.forEach {
            if (it.contentId == contentId) return it
        }
        return null
    }

    /**
     * The beacon's three identifiers are turned into strings and matched against beaconDevices. An
     * unlisted beacon returns at once with no request and no refresh.
     */
    fun activateDetectedBeacon(beacon: Beacon) {
        val id1 = beacon.id1.toString()
        val id2 = beacon.id2.toString()
        val id3 = beacon.id3.toString()
        val beaconListedId = getBeaconIdIfListed(id1, id2, id3)
        beaconListedId?.let { id ->
            val relatedItems = getRelatedDisplayableItems(id)
            val contentIds = relatedItems.map { it.contentId }
            // The transactions response is not read; the flatMap only makes the activation
            // requests start after it arrives.
            APIManager.getBeaconTransactions(applicationContext, contentIds)
                .flatMap {
                    val activateBeaconSubContentObs = mutableListOf<Observable<String?>>()
                    relatedItems.forEach { item ->
                        if (item.isActivatable()) {
                            activateBeaconSubContentObs.add(
                                APIManager.activateBeaconSubContent(
                                    applicationContext,
                                    item.subContentId,
                                    id
                                )
                            )
                        }
                    }
                    // The zip emits once, after each activation request has emitted, and keeps
                    // only non-null strings. For example, replies "a", null and "c" become ["a",
                    // "c"]. With no activatable items there are no sources, so no list is emitted
                    // and the success branch does not run.
                    Observable.zip(
                        activateBeaconSubContentObs,
                        Function {
                            val result = mutableListOf<String>()
                            it.forEach { value ->
                                if (value is String) {
                                    result.add(value)
                                }
                            }
                            return@Function result
                        }
                    )
                }
                .subscribe(SelfDisposeObserver<List<String>>({ subContentIds ->
                    val activatedItems = getRelatedDisplayableItemsBySubContentIds(subContentIds)
                    pushNotificationOnBeaconActivated(activatedItems)
                    val stampsSubContentIds = activatedItems.filter {
                        it.type == Configuration.BEACON_TYPE_STAMP
                    }.map { it.subContentId }
                    collectActivatedStamps(stampsSubContentIds)
                    applicationContext.setLastActivatedSubContentId(subContentIds.last())
                    refreshAllDisplayableItems()
                }, { error -> refreshAllDisplayableItems() }))
        }
    }

    /**
     * Each stamp is processed independently. collectStamp runs first, then that content's
     * transaction is fetched, and only after both succeed is the all-collected check made. A
     * missing contentId is sent as an empty string.
     */
    private fun collectActivatedStamps(stampsSubContentIds: List<String?>) {
        stampsSubContentIds.filterNotNull().forEach { subContentId ->
            APIManager.collectStamp(applicationContext, subContentId)
                .flatMap { APIManager.getBeaconTransaction(applicationContext, findContentIdBySubContentId(it) ?: "") }
                .subscribe(SelfDisposeObserver<List<BeaconContentTransaction>>({
                    pushNotificationIfAllStampsCollected(subContentId)
                }, {
                    Log.e("MCPBeaconManager", "Failed to collect stamp with subContentId $subContentId")
                }))
        }
    }

    /**
     * The transaction is fetched first, so isRedeemable() is checked only after that request
     * succeeds. An item without quota fails the returned Observable with an APIException carrying
     * the no-quota message instead of calling the redeem API.
     */
    fun redeemBeaconItem(context: Context, redeemCode: String, beaconItem: DisplayableBeaconItem): Observable<Boolean> {
        return APIManager.getBeaconTransaction(applicationContext, beaconItem.contentId)
            .flatMap {
                if (!beaconItem.isRedeemable()) throw APIManager.APIException(
                    context.getString(
                        R.string.beacon_redeem_error_no_quota
                    )
                )
                APIManager.redeemBeaconItem(context, beaconItem.contentId, redeemCode)
            }
    }

    /**
     * Nothing is posted when the user has turned push off. Items with a null or empty pushMessage
     * are skipped but still count in the index.
     */
    private fun pushNotificationOnBeaconActivated(items: List<DisplayableBeaconItem>) {
        if (!applicationContext.isReceivePush()) {
            return
        }
        val notifications = mutableListOf<Notification>()
        items.forEachIndexed { index, item ->
            if (item.pushMessage.isNullOrEmpty().not()) {
                val intent = Intent(applicationContext, MainActivity::class.java).apply {
                    putExtra(
                        Constants.INTENT_NOTIFICATION_REDIRECT_TYPE,
                        if (item.type == Configuration.BEACON_TYPE_STAMP) {
                            // Stamps send the tap to the stamps destination and the others to the
                            // nearby list. MainActivity reads these values under this extra.
                            Constants.REDIRECT_TYPE_BEACON_STAMP
                        } else {
                            Constants.REDIRECT_TYPE_BEACON_NEARBY
                        }
                    )
                    // CLEAR_TOP lets a tap reuse an existing MainActivity task instead of stacking
                    // a new copy on top.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // The request code is the last six digits of the time plus the item's index. It keeps
                // each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not overwrite the extras of
                // an earlier notification, even when several are made in the same millisecond.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    System.currentTimeMillis().lastDigits(6) + index,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val builder = NotificationCompat.Builder(applicationContext, Constants.BEACON_NOTIFICATION_CHANNEL_ID)
                    .setColor(applicationContext.getColorCompat(R.color.primary))
                    .setSmallIcon(R.mipmap.icon_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.app_icon))
                    .setContentText(item.pushMessage)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(item.pushMessage)
                    )
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(System.currentTimeMillis().lastDigits(6).toString())

                // getActivity can return null, in which case the notification is still posted but
                // does nothing when tapped.
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }

                notifications.add(builder.build())
            }
        }
        // The safe cast leaves notificationManager null rather than throwing, and then no
        // notification is posted.
        val notificationManager =
            applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as? NotificationManager
        // The ids come from the millisecond clock: a time string "1234567890123" loses its first
        // seven characters and gives 890123, and the second notification then gets 890124. This
        // assumes a 13-digit clock value.
        notificationManager?.let { nm ->
            notifications.forEachIndexed { index, notification ->
                // Use last 6 digits as notification id to ensure multiple notifications can work;
                // the index keeps ids apart when several are posted in the same millisecond.
                nm.notify(System.currentTimeMillis().toString().substring(7).toInt() + index, notification)
            }
        }
    }

    /**
     * Posts one fixed "all stamps collected" notification, only when push is enabled, the item is
     * in displayableItems and it is now redeemable.
     */
    private fun pushNotificationIfAllStampsCollected(subContentId: String) {
        if (!applicationContext.isReceivePush()) {
            return
        }
        val item = getRelatedDisplayableItem(subContentId)
        if (item != null) {
            if (item.isRedeemable()) {
                val intent = Intent(applicationContext, MainActivity::class.java).apply {
                    putExtra(Constants.INTENT_NOTIFICATION_REDIRECT_TYPE, Constants.REDIRECT_TYPE_BEACON_STAMP)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // This request code adds no index because only one notification is built per call.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    System.currentTimeMillis().lastDigits(6),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val builder = NotificationCompat.Builder(applicationContext, Constants.BEACON_NOTIFICATION_CHANNEL_ID)
                    .setColor(applicationContext.getColorCompat(R.color.primary))
                    .setSmallIcon(R.mipmap.icon_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.app_icon))
                    .setContentText(applicationContext.getString(R.string.beacon_stamps_all_collected_notification))
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(applicationContext.getString(R.string.beacon_stamps_all_collected_notification))
                    )
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(System.currentTimeMillis().lastDigits(6).toString())

                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }

                val notificationManager =
                    applicationContext.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as? NotificationManager
                // The id comes from the same clock-based scheme as in
                // pushNotificationOnBeaconActivated.
                notificationManager?.let { nm ->
                    // Use last 6 digits as notification id to ensure multiple notifications can work.
                    nm.notify(System.currentTimeMillis().toString().substring(7).toInt(), builder.build())
                }
            }
        }
    }

    /**
     * Returns the backend id of the first listed device whose matches() accepts the three
     * identifiers, or null when none does or the list has not loaded.
     */
    private fun getBeaconIdIfListed(uuid: String, major: String, minor: String): String? {
        beaconDevices?.forEach {
            if (it.matches(uuid, major, minor)) {
                return it.id
            }
        }
        return null
    }

    /**
     * A null id gives an empty list, so the caller has nothing to activate.
     */
    private fun getRelatedDisplayableItems(beaconId: String?): List<DisplayableBeaconItem> {
        val result = mutableListOf<DisplayableBeaconItem>()
        beaconId?.let { id ->
            displayableItems.forEach {
                if (it.isRelatedToBeaconID(id)) {
                    result.add(it)
                }
            }
        }
        return result
    }

    private fun getRelatedDisplayableItem(subContentId: String): DisplayableBeaconItem? {
        displayableItems.forEach {
            if (it.subContentId == subContentId) {
                return it
            }
        }
        return null
    }

    /**
     * Results follow the order of subContentIds, and each item appears once. For ["s2", "s1",
     * "s2"] the item for s2 comes first and is not added again.
     */
    private fun getRelatedDisplayableItemsBySubContentIds(subContentIds: List<String>): List<DisplayableBeaconItem> {
        val result = mutableListOf<DisplayableBeaconItem>()
        subContentIds.forEach { subId ->
            displayableItems.forEach {
                if (it.subContentId == subId && !result.contains(it)) {
                    result.add(it)
                }
            }
        }
        return result
    }

    /**
     * Returns the contentId of the first item with this sub-content id. A null argument matches an
     * item whose subContentId is null.
     */
    private fun findContentIdBySubContentId(subContentId: String?): String? {
        displayableItems.forEach {
            if (it.subContentId == subContentId) return it.contentId
        }
        return null
    }

    override fun didDetermineStateForRegion(state: Int, region: Region) {
        // Unused.
    }

    /**
     * Monitoring is turned off on entry and ForegroundBeaconService is started instead. From API
     * 26 the service must be started with startForegroundService. The beacon list is reloaded so
     * newly added devices can be matched.
     */
    override fun didEnterRegion(region: Region) {
        regionBootstrap?.disable()
        val intent = Intent(applicationContext, ForegroundBeaconService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(intent)
        } else {
            applicationContext.startService(intent)
        }
        getBeaconDevices()
    }

    override fun didExitRegion(region: Region) {
        // Unused.
    }
}
