/*
 * Runs a full-screen continuous QR scanner whose action depends on how it was launched. A sticker
 * extra turns each newly decoded code into an unlock request. A beacon item extra turns it into a
 * redemption request and shows that item on screen. Otherwise an http or https code opens the
 * in-app browser. The decode callback records the text in lastScanResult and ignores frames that
 * repeat it, so one code triggers one request; dialogs shown on refusal or failure clear that text
 * when dismissed, which lets the same code be tried again. The camera runs only between onResume
 * and onPause, and only once permission is granted.
 */
package com.dradavex.mcpclub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.ResultPoint
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIManager.BeaconAPIException
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.camera.Sticker
import com.dradavex.mcpclub.dialog.ProgressDialogSingleton
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.isCameraGranted
import com.dradavex.mcpclub.extensions.setGone
import com.dradavex.mcpclub.extensions.setInvisible
import com.dradavex.mcpclub.extensions.showSimpleTextDialog
import com.dradavex.mcpclub.ibeacon.DisplayableBeaconItem
import com.dradavex.mcpclub.ibeacon.MCPBeaconManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView

class QRCodeScannerActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_home_scanner

    /**
     * Last decoded text, used as a duplicate guard: the decode callback acts only on text that
     * differs from it. While a request or its result dialog is pending, identical frames are
     * skipped. A different code still passes the check, and an empty value lets any code through.
     */
    var lastScanResult = ""
    /**
     * At most one of sticker and beaconItem is set from the launch intent, and that choice fixes
     * the scan mode for the whole screen.
     */
    var sticker: Sticker? = null
    var beaconItem: DisplayableBeaconItem? = null
    private lateinit var cameraView: BarcodeView
    private lateinit var ivCaptureFrame: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var clItemContainer: ViewGroup
    private lateinit var ivItemThumbnail: ImageView
    private lateinit var tvItemTitle: TextView
    private lateinit var tvItemDescription: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(true)
        hasBackground = false
        statusBarTextDark = false
        super.onCreate(savedInstanceState)

        cameraView = findViewById(R.id.scanner_camera_view)
        ivCaptureFrame = findViewById(R.id.iv_scanner_frame)
        ivClose = findViewById(R.id.iv_close)
        ivBack = findViewById(R.id.iv_back)
        clItemContainer = findViewById(R.id.cl_scanner_item)
        ivItemThumbnail = findViewById(R.id.iv_scanner_item_thumbnail)
        tvItemTitle = findViewById(R.id.tv_scanner_item_title)
        tvItemDescription = findViewById(R.id.tv_scanner_item_subtitle)

        // The sticker extra is checked first, so an intent carrying both extras runs in sticker
        // mode with only the back button visible.
        if (intent != null && intent.hasExtra(Constants.INTENT_STICKER)) {
            // Unlike the safe cast below, this cast throws if the extra is null or is not a
            // Sticker.
            sticker = intent.getSerializableExtra(Constants.INTENT_STICKER) as Sticker
            ivClose.setInvisible(true)
            ivBack.setInvisible(false)
        } else if (intent != null && intent.hasExtra(Constants.INTENT_BEACON_ITEM)) {
            // A value of another type becomes null here, so setupBeaconItemContent shows nothing
            // and scans fall through to the browser branch.
            beaconItem = intent.getParcelableExtra<Parcelable>(Constants.INTENT_BEACON_ITEM) as? DisplayableBeaconItem
            setupBeaconItemContent()
            ivClose.setInvisible(false)
            ivBack.setInvisible(true)
        } else {
            ivClose.setInvisible(false)
            ivBack.setInvisible(true)
        }

        cameraView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                // The decoder reports every frame it reads. If "ABC" is scanned three frames in a
                // row, only the first frame passes, and the next frame with "ABC" is skipped until
                // a dialog clears the stored value.
                if (result.text != null && result.text != lastScanResult) {
                    lastScanResult = result.text
                    // The mode is chosen in the same order as in the intent check: sticker, then
                    // beacon, then browser.
                    when {
                        sticker != null -> unlockSticker()
                        beaconItem != null -> redeemBeacon()
                        else -> launchInAppBrowser()
                    }
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) { }
        })

        ivClose.setOnClickListener { finish() }
        ivBack.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Without permission the camera stays paused; the request's outcome arrives in
        // onCameraPermissionResult, which either starts the camera or closes the screen.
        if (isCameraGranted()) {
            cameraView.resume()
        } else {
            askForCameraPermission()
        }
    }

    override fun onPause() {
        // The camera is paused before the superclass call, mirroring onResume, where it is resumed
        // after it.
        cameraView.pause()
        super.onPause()
    }

    override fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            cameraView.resume()
        } else {
            finish()
        }
    }

    override fun onDismissDialog(dialogID: Int) {
        super.onDismissDialog(dialogID)

        // Failure and refusal dialogs only reset the scan guard, so the screen stays open for
        // another attempt. Success dialogs close the screen.
        when (dialogID) {
            // beacon redeem success dialog
            Constants.DIALOG_BEACON_REDEEM_SUCCESS -> {
                finish()
            }

            // Unlike a sticker unlock, this result carries no data intent.
            Constants.DIALOG_CLUB_COUPON_REDEEM_SUCCESS -> {
                setResult(Activity.RESULT_OK)
                finish()
            }

            // beacon redeem failure dialog: allow scanning again
            Constants.DIALOG_BEACON_REDEEM_FAIL -> {
                lastScanResult = ""
            }

            Constants.DIALOG_CLUB_COUPON_REDEEM_FAIL -> {
                // As for a beacon redeem failure, clearing the last result re-enables scanning.
                lastScanResult = ""
            }

            // sticker unlock refused or failed (the plain dialogs, id 0): allow scanning again
            0 -> {
                lastScanResult = ""
            }
        }
    }

    override fun onDialogNegativeButtonClick(dialogID: Int) {
        super.onDialogNegativeButtonClick(dialogID)
        // Choosing the negative ("cancel") button on either failure dialog leaves the screen
        // instead of retrying.
        when (dialogID) {
            Constants.DIALOG_BEACON_REDEEM_FAIL, Constants.DIALOG_CLUB_COUPON_REDEEM_FAIL -> {
                finish()
            }
        }
    }

    private fun launchInAppBrowser() {
        if (lastScanResult.startsWith("http://") || lastScanResult.startsWith("https://")) {
            val browserIntent = Intent(this, InAppBrowserActivity::class.java)
            browserIntent.putExtra(Constants.INTENT_URL, lastScanResult)
            startActivity(browserIntent)
            finish()
        }
    }

    private fun unlockSticker() {
        ProgressDialogSingleton.show(this, getString(R.string.camera_unlock_sticker_progress))
        // The !! relies on the decode callback calling this only after checking that sticker is
        // not null. The scanned text is sent as the unlock code.
        APIManager.unlockSticker(this, sticker!!.stickerId, lastScanResult)
            .subscribe(object : APIResponseObserver<Boolean>(this, true, onNext = { success ->
                if (success) {
                    // The unlocked sticker is returned to the caller together with RESULT_OK.
                    val resultData = Intent()
                    resultData.putExtra(Constants.INTENT_STICKER, sticker)
                    setResult(Activity.RESULT_OK, resultData)
                    finish()
                } else {
                    // The code is kept until this dialog is dismissed, so the frames that follow
                    // do not send it again; dismissing it lets the user retry with the same code.
                    supportFragmentManager.showSimpleTextDialog(getString(R.string.camera_sticker_unlock_failed))
                }
            }) {
                override fun onError(e: Throwable) {
                    // The base observer shows the error dialog; as for a refusal, the code is
                    // cleared only when that dialog is dismissed.
                    super.onError(e)
                }
            })
    }

    private fun redeemBeacon() {
        ProgressDialogSingleton.show(this)
        val item = beaconItem ?: return
        // The redemption sends the scanned text together with the item. On success all displayable
        // items are refreshed, and the success dialog closes the screen when it is dismissed.
        MCPBeaconManager.redeemBeaconItem(this, lastScanResult, item)
            .subscribe(object : APIResponseObserver<Boolean>(this, false, onNext = { success ->
                MCPBeaconManager.refreshAllDisplayableItems()
                val unlockDialog = SimpleTextDialogFragment.Builder(Constants.DIALOG_BEACON_REDEEM_SUCCESS,
                    getString(R.string.beacon_redeem_success_dialog)).cancelExecuteDismiss().build()
                unlockDialog.show(supportFragmentManager, "Beacon Redeem Success")
            }) {
                override fun onError(e: Throwable) {
                    // The base handling runs first; a beacon-specific failure dialog is then shown
                    // with retry and cancel buttons.
                    super.onError(e)
                    if (e is APIManager.BeaconAPIException) {
                        val errorBuilder = StringBuilder().append(getString(R.string.beacon_redeem_fail_title))
                        // Each error code maps to a string resource, with a coupon or stamp
                        // wording chosen by the item type. For example, OUTDATED on a coupon
                        // selects the expired-coupon text, and an unlisted code maps to 0.
                        val errorTextRes = when (e.errorCode) {
                            BeaconAPIException.ITEM_NO_EXIST -> {
                                if (beaconItem?.type == Configuration.BEACON_TYPE_COUPON) R.string.beacon_redeem_fail_coupon_cancelled
                                else R.string.beacon_redeem_fail_stamp_cancelled
                            }

                            BeaconAPIException.NO_REPEATED_TRANSACTION,
                            BeaconAPIException.NO_ACTIVATION_QUOTA_DAILY,
                            BeaconAPIException.NO_ACTIVATION_QUOTA_USER -> {
                                if (beaconItem?.type == Configuration.BEACON_TYPE_COUPON) R.string.beacon_redeem_fail_coupon_redeemed
                                else R.string.beacon_redeem_fail_stamp_redeemed
                            }

                            BeaconAPIException.INSUFFICIENT_STAMPS_USER -> R.string.beacon_redeem_fail_stamp_not_enough

                            BeaconAPIException.OUTDATED -> {
                                if (beaconItem?.type == Configuration.BEACON_TYPE_COUPON) R.string.beacon_redeem_fail_coupon_expired
                                else R.string.beacon_redeem_fail_stamp_expired
                            }

                            BeaconAPIException.BEACON_MISMATCH, BeaconAPIException.REDEMPTION_CODE_MISMATCH -> R.string.beacon_redeem_fail_incorrect_qrcode

                            BeaconAPIException.NO_REDEMPTION_QUOTA_ALL -> R.string.beacon_redeem_fail_out_of_stock

                            else -> 0
                        }

                        // A zero resource leaves only the title, so an unrecognised error code
                        // still produces a dialog, just without a reason. Otherwise the reason
                        // follows the title after a blank line.
                        if (errorTextRes != 0) {
                            errorBuilder.append("\n\n").append(getString(errorTextRes))
                        }

                        // DIALOG_BEACON_REDEEM_FAIL links this dialog to onDismissDialog, which
                        // re-enables scanning, and to the negative button, which closes the screen.
                        val simpleErrorDialog = SimpleTextDialogFragment
                            .Builder(Constants.DIALOG_BEACON_REDEEM_FAIL, errorBuilder.toString())
                            .fillWidth().cancelExecuteDismiss()
                            .setPositiveButtonText(getString(R.string.retry))
                            .setNegativeButtonText(getString(R.string.cancel))
                            .hasNegativeButton().build()
                        simpleErrorDialog.show(supportFragmentManager, "Beacon Redeem Fail")
                    } else {
                        // Errors that are not beacon API errors reuse DIALOG_BEACON_REDEEM_FAIL, so
                        // dismissing this dialog also re-enables scanning.
                        val simpleErrorDialog = SimpleTextDialogFragment
                            .Builder(Constants.DIALOG_BEACON_REDEEM_FAIL, getString(R.string.beacon_redeem_fail_title))
                            .cancelExecuteDismiss().build()
                        simpleErrorDialog.show(supportFragmentManager, "Beacon Redeem Success")
                    }
                }
            })
    }

    private fun setupBeaconItemContent() {
        // Runs only when a beacon item was delivered. It reveals the item panel, loads the
        // thumbnail with a placeholder shown until the image arrives, and fills in the title and
        // period.
        beaconItem?.let {
            clItemContainer.setGone(false)
            Glide.with(this)
                .load(it.thumbnail)
                .apply(RequestOptions().placeholder(R.drawable.ph_1_3333))
                .into(ivItemThumbnail)
            tvItemTitle.text = it.title
            tvItemDescription.text = it.period
        }
    }
}
