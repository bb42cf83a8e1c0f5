/*
 * Runs a foreground service that ranges beacons with the configured UUID and tracks which ones are
 * within MCPBeaconManager.detectionDistance. Setup runs in onCreate on Android O and later, and in
 * onStartCommand on older versions. It checks permissions, pauses MCPBeaconManager's background
 * scanning, sets scan periods, binds to the BeaconManager and posts the notification. Binding
 * leads to onBeaconServiceConnect, which registers the range notifier that updates inZoneBeacons
 * each cycle and activates newly entered beacons. The service stops itself when Bluetooth turns
 * off or after too many empty cycles, and onDestroy undoes the setup and resumes background
 * scanning.
 */
package com.dradavex.mcpclub.ibeacon

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.isCoarseLocationGranted
import com.dradavex.mcpclub.extensions.isForegroundServiceGranted
import com.dradavex.mcpclub.extensions.logDebug
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

class ForegroundBeaconService: Service(), BeaconConsumer {
    /**
     * Beacons currently treated as in zone. Only the range notifier changes this list: an entry is
     * added on first detection and removed once its isOutZone is true.
     */
    private var inZoneBeacons = mutableListOf<InZoneBeacon>()
    /**
     * Counts consecutive ranging cycles with no beacon within the detection distance. Any cycle
     * with at least one such beacon resets it to 0.
     */
    private var noBeaconDetectedCount = 0
    private lateinit var beaconManager: BeaconManager
    private lateinit var region: Region

    private val bluetoothSettingUpdateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or extra yields null or ERROR, and neither equals STATE_OFF, so
            // only an explicit off state stops the service.
            var state: Int? = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_OFF) {
                stopSelf()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        beaconManager = BeaconManager.getInstanceForApplication(this)
        // Both major and minor are null, so the region matches every beacon under the configured
        // UUID.
        region = Region(Constants.BEACON_FOREGROUND_REGION_ID, Identifier.parse(Configuration.BEACON_UUID), null, null)

        // Registered before the version branch, so the unregister in onDestroy always has a
        // matching registration on every version.
        registerReceiver(bluetoothSettingUpdateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Scheduled scan jobs are turned off only while nothing else is bound. onDestroy turns
            // them back on under the same condition.
            if (!beaconManager.isAnyConsumerBound()) {
                beaconManager.setEnableScheduledScanJobs(false)
            }

            // If either permission is missing, the service stops before binding, so no ranging
            // ever starts.
            if (!isCoarseLocationGranted() || !isForegroundServiceGranted()) {
                stopSelf()
            } else {
                if (beaconManager.isAnyConsumerBound()) {
                    MCPBeaconManager.stopBackgroundScanning()
                }
                beaconManager.setForegroundScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_TIME.toLong())
                beaconManager.setForegroundBetweenScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_INTERVAL.toLong())
                // Background periods get the foreground values too, so the scan timing stays the
                // same in either scan mode.
                beaconManager.setBackgroundScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_TIME.toLong())
                beaconManager.setBackgroundBetweenScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_INTERVAL.toLong())
                // Ranging begins only after the bind completes and onBeaconServiceConnect runs.
                beaconManager.bind(this)

                startForeground()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(bluetoothSettingUpdateReceiver)
        try {
            // This runs even when setup was skipped, because onDestroy also follows the
            // permission-failure stopSelf.
            beaconManager.stopRangingBeaconsInRegion(region)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        beaconManager.removeAllRangeNotifiers()
        beaconManager.unbind(this)

        if (!beaconManager.isAnyConsumerBound()) {
            beaconManager.setEnableScheduledScanJobs(true)
        }

        // Called on every destroy, including when setup never ran.
        MCPBeaconManager.resumeBackgroundScanning()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This branch covers versions below O; onCreate covers O and later. Here the setup,
        // including bind and startForeground, repeats on every start command instead of once on
        // create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!beaconManager.isAnyConsumerBound()) {
                beaconManager.setEnableScheduledScanJobs(false)
            }

            if (!isCoarseLocationGranted() || !isForegroundServiceGranted()) {
                stopSelf()
            } else {
                if (beaconManager.isAnyConsumerBound()) {
                    MCPBeaconManager.stopBackgroundScanning()
                }
                beaconManager.setForegroundScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_TIME.toLong())
                beaconManager.setForegroundBetweenScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_INTERVAL.toLong())
                beaconManager.setBackgroundScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_TIME.toLong())
                beaconManager.setBackgroundBetweenScanPeriod(Configuration.BEACON_FOREGROUND_SCAN_INTERVAL.toLong())
                beaconManager.bind(this)

                startForeground()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBeaconServiceConnect() {
        beaconManager.addRangeNotifier(object : RangeNotifier {
            override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>, region: Region?) {
                // Only beacons at or below the detection distance count. An empty result is
                // handled as a cycle with nothing nearby, even if farther beacons were ranged.
                beacons.filter { beacon ->
                    return@filter beacon.distance <= MCPBeaconManager.detectionDistance
                }.let { filteredBeacons ->
                    if (filteredBeacons.isNotEmpty()) {
                        noBeaconDetectedCount = 0

                        // Each tracked beacon missing from this cycle's list gets one miss. Once
                        // isOutZone is true, after more misses in a row than the threshold, it is dropped below.
                        inZoneBeacons.forEach { inZoneBeacon ->
                            var hasBeenDetected = false
                            filteredBeacons.forEach { filteredBeacon ->
                                if (inZoneBeacon.matches(filteredBeacon)) {
                                    hasBeenDetected = true
                                }
                            }

                            if (!hasBeenDetected) {
                                inZoneBeacon.notDetectedCount += 1
                            }
                        }

                        // Removal comes before adding, so a beacon that was out of zone and then
                        // returns is added again and activated again.
                        inZoneBeacons.removeAll { inZoneBeacon ->
                            return@removeAll inZoneBeacon.isOutZone
                        }

                        // A tracked beacon that matches has its miss count reset. An unmatched
                        // beacon is added and activated only once, when it enters the zone.
                        filteredBeacons.forEach { filteredBeacon ->
                            var hasBeenAdded = false
                            inZoneBeacons.forEach inZoneBeacon@ { inZoneBeacon ->
                                if (inZoneBeacon.matches(filteredBeacon)) {
                                    hasBeenAdded = true
                                    inZoneBeacon.notDetectedCount = 0
                                    // This returns from the lambda for the current element only,
                                    // so later tracked beacons are still checked and reset if they
                                    // also match.
                                    return@inZoneBeacon
                                }
                            }

                            if (!hasBeenAdded) {
                                inZoneBeacons.add(InZoneBeacon(filteredBeacon))
                                MCPBeaconManager.activateDetectedBeacon(filteredBeacon)
                                Log.d("MCPBeaconService", "Beacon Zone entered, major:" + filteredBeacon.id2 + ", minor:" + filteredBeacon.id3)
                            }
                        }

                    } else {
                        // Every tracked beacon takes a miss on an empty cycle. For example, if the
                        // threshold were 3, a beacon missing four empty cycles in a row would
                        // reach 4 and be removed.
                        noBeaconDetectedCount += 1

                        inZoneBeacons.forEach { inZoneBeacon ->
                            inZoneBeacon.notDetectedCount += 1
                        }

                        inZoneBeacons.removeAll { inZoneBeacon ->
                            return@removeAll inZoneBeacon.isOutZone
                        }

                        // Stop the service after more than 10 ranging cycles without any beacon nearby
                        if (noBeaconDetectedCount > Configuration.BEACON_COUNT_UNTIL_STOP_FOREGROUND) {
                            // Removes the notification before stopping. onDestroy then unbinds and
                            // resumes background scanning.
                            stopForeground(true)
                            stopSelf()
                        }
                    }
                }
            }
        })

        try {
            // A failure to start ranging is only logged, which leaves the service running in the
            // foreground without ranging.
            beaconManager.startRangingBeaconsInRegion(region)
        } catch (e: RemoteException) {
            e.logDebug()
        }
    }

    /**
     * Builds the persistent notification and promotes the service to the foreground. On O and
     * later the channel must exist before the notification is posted, and creating it again with
     * the same id does not add a second channel.
     */
    private fun startForeground() {
        val notificationBuilder = NotificationCompat.Builder(this, Constants.BEACON_NOTIFICATION_CHANNEL_ID)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setSmallIcon(R.mipmap.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources,
                        R.mipmap.app_icon))
                .setContentTitle(this.getString(R.string.beacon_notification_title))
                .setContentText(this.getString(R.string.beacon_notification_content))
                .setStyle(NotificationCompat.BigTextStyle().bigText(this.getString(
                        R.string.beacon_notification_content)))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(Constants.BEACON_NOTIFICATION_CHANNEL_ID,
                    this.getString(R.string.beacon_notification_channel), NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The fixed id means repeated calls update one notification.
        this.startForeground(Constants.BEACON_FOREGROUND_ID, notificationBuilder.build())
    }
}
