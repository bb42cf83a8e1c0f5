/*
 * Runs a camera screen that tracks faces, places a chosen sticker over them, and saves the
 * combined photo. A FaceFrameProcessor feeds face positions to StickersView on the UI thread. When
 * the camera locks focus, the stickers freeze and the shutter flashes. The captured bitmap then
 * goes through startSavingPhoto on an io thread: sticker overlay, crop to the preview's aspect
 * ratio, rotation upright and JPEG write. Back on the main thread, the gallery is notified and
 * SharePhotoActivity opens. The shutter's enabled flag, StickersView.isFrozen and the camera's
 * running state are disabled together for a capture and restored together in onStart or onError.
 */
package com.dradavex.mcpclub.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dradavex.mcpclub.Constants
import com.google.android.cameraview.CameraView
import com.google.android.cameraview.CameraViewImpl
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.dialog.ProgressDialogSingleton
import com.dradavex.mcpclub.extensions.getStickerReminderSeen
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.extensions.setInvisible
import com.dradavex.mcpclub.extensions.toSimpleTextDialog
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.DisposableObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.math.roundToInt

class StickerCameraActivity : BaseActivity() {

    override val layoutRes = R.layout.activity_sticker_camera

    private lateinit var rlRoot: RelativeLayout
    private lateinit var cameraView: CameraView
    private lateinit var ivClose: ImageView
    private lateinit var ivSelect: ImageView
    private lateinit var ivShutter: ImageView
    private lateinit var ivTurn: ImageView
    private lateinit var stickersView: StickersView
    private lateinit var pbStickerLoading: ProgressBar
    private lateinit var shutterEffect: View

    private lateinit var ivStickerReminder: View
    private lateinit var tvStickerReminder: TextView

    /**
     * Set on the first face callback and never reset, so the sticker view's aspect ratio is
     * applied once per activity instance, even after switchCamera.
     */
    private var configuredStickerViewRatio = false
    private lateinit var frameProcessor: FaceFrameProcessor

    override fun onCreate(savedInstanceState: Bundle?) {
        setNoStatusBar(true)
        super.onCreate(savedInstanceState)

        rlRoot = findViewById(R.id.rl_sticker_camera_root)
        cameraView = findViewById(R.id.camera_view)
        ivClose = findViewById(R.id.iv_close)
        ivSelect = findViewById(R.id.iv_stickerlist)
        ivShutter = findViewById(R.id.iv_shutter)
        ivTurn = findViewById(R.id.iv_switch_camera)
        stickersView = findViewById(R.id.stickers_view)
        pbStickerLoading = findViewById(R.id.pb_camera_sticker_loading)
        shutterEffect = findViewById(R.id.v_shutter_effect)
        ivStickerReminder = findViewById(R.id.iv_sticker_reminder)
        tvStickerReminder = findViewById(R.id.tv_sticker_reminder)

        ivClose.setOnClickListener {
            finish()
        }

        ivSelect.setOnClickListener {
            // The chosen sticker comes back through onActivityResult under
            // REQUEST_CODE_SELECT_STICKER.
            val intent = Intent(context, SelectStickerActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_SELECT_STICKER)
        }

        ivShutter.setOnClickListener {
            // Disabled until onStart runs again or the save fails, which prevents a second
            // capture while one is still being saved.
            ivShutter.isEnabled = false
            cameraView.takePicture()
        }

        // The callback wraps all its work in runOnUiThread, so every view update and facing change
        // happens on the main thread.
        frameProcessor = FaceFrameProcessor(this) { aspectRatio, detectedFaces, rotation ->
            runOnUiThread {
                if (!configuredStickerViewRatio) {
                    stickersView.setAspectRatio(aspectRatio)
                    configuredStickerViewRatio = true
                }

                // toggle the facing so image is reverted (or not) according to the current camera facing
                if (cameraView.facing == CameraView.FACING_FRONT) {
                    frameProcessor.facing = FACING_FRONT
                } else {
                    frameProcessor.facing = FACING_BACK
                }
                stickersView.setFacePositions(detectedFaces, rotation)
            }
        }

        ivTurn.setOnClickListener {
            cameraView.switchCamera()
        }

        Flurry.logEvent(Flurry.EVENT_CAMERA_CLICK, Flurry.VALUE_STICKER)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again when SharePhotoActivity returns without RESULT_OK. Re-enabling here,
        // along with restarting the camera and unfreezing stickers below, undoes the state left by
        // a finished capture.
        ivShutter.isEnabled = true
        cameraView.start()
        // Listeners are reassigned on every onStart, and each assignment replaces the previous
        // object.
        cameraView.onPictureTakenListener = object : CameraViewImpl.OnPictureTakenListener {
            override fun onPictureTaken(bitmap: Bitmap, rotationDegree: Int) {
                startSavingPhoto(bitmap, rotationDegree)
            }
        }

        cameraView.onFocusLockedListener = object : CameraViewImpl.OnFocusLockedListener {
            override fun onFocusLocked() {
                // Freezing here keeps sticker positions fixed from focus lock onward, so
                // overlayStickerOnBitmap later draws what the user saw at capture time.
                stickersView.isFrozen = true
                shutterEffect.visibility = View.VISIBLE
                shutterEffect.animate().alpha(0f)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            shutterEffect.visibility = View.INVISIBLE
                            // The view is already invisible, so resetting alpha to 0.8 causes no
                            // visible jump and makes the next flash start from the same opacity.
                            shutterEffect.alpha = 0.8f

                            // camera taken, show loading dialog while saving
                            ProgressDialogSingleton.show(
                                this@StickerCameraActivity,
                                getString(R.string.camera_saving_progress_msg)
                            )

                            // animate() hands back the view's reusable animator, which keeps its
                            // listener. Clearing it stops later animations on shutterEffect from
                            // rerunning this end handler.
                            shutterEffect.animate().setListener(null)
                        }
                    })
                    .start()
            }
        }
        cameraView.onFrameListener = frameProcessor
        stickersView.isFrozen = false

        ivStickerReminder.setInvisible(getStickerReminderSeen())
        tvStickerReminder.setInvisible(getStickerReminderSeen())
    }

    override fun onStop() {
        super.onStop()
        // Also runs while SelectStickerActivity or SharePhotoActivity is on top; onStart restarts
        // the camera when this screen returns.
        cameraView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The processor lives across start/stop cycles, so its detector is released only when the
        // activity is destroyed.
        frameProcessor.releaseDetector()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SELECT_STICKER -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        val sticker = it.getStringExtra(Constants.INTENT_STICKER)
                        sticker?.let {
                            // An empty sticker string returns from onActivityResult without
                            // showing the loading bar.
                            if (it.isEmpty()) return
                            pbStickerLoading.visibility = View.VISIBLE
                            Glide.with(this)
                                .asBitmap()
                                .load(it)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // Glide delivers the bitmap asynchronously, so the
                                        // activity may already be destroyed by the time it
                                        // arrives.
                                        if (hasDestroyed) return
                                        pbStickerLoading.visibility = View.GONE
                                        stickersView.setSticker(resource)
                                    }
                                })
                        }
                    }
                }
            }

            // Any result other than RESULT_OK keeps the user on the camera, with the shutter
            // re-enabled by onStart.
            REQUEST_CODE_SAVE_PHOTO -> { // photo saved
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun startSavingPhoto(stockBitmap: Bitmap, rotationDegree: Int) {
        // The camera stays stopped until onStart or the onError branch below restarts it.
        cameraView.stop() // 先暫停拍攝

        // The order matters. The overlay is scaled to the uncropped stock bitmap, cropping then
        // cuts photo and stickers together, and rotation comes last. Canvas on an immutable bitmap
        // throws, and any throw in these steps ends in onError.
        Observable.fromCallable {
            overlayStickerOnBitmap(stockBitmap) // 在後台overlay
        }.map {
            cropImageToViewAspectRatio(it) // 剪下預覽所見的視野
        }.map {
            // 轉正照片
            val matrix = Matrix()
            // The negative angle undoes the reported rotation; for example, 90 becomes -90. For 90
            // or 270, the output's width and height swap.
            matrix.postRotate(-rotationDegree.toFloat())
            Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)
        }.map {
            bitmapToFile(it)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<String>(this) {
                // A file that cannot be created or written ends in onError, not here.
                override fun onNext(result: String) {
                    // The media scanner is told about the file before the share screen opens.
                    notifyGallery(result)
                    val intent = Intent(context, SharePhotoActivity::class.java)
                    intent.putExtra(Constants.INTENT_STICKER_PHOTO, result)
                    // Started for a result so that a RESULT_OK from the share screen finishes this
                    // activity too.
                    startActivityForResult(intent, REQUEST_CODE_SAVE_PHOTO)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showDialogOnlyWhenResumed(
                        getString(R.string.camera_sticker_save_error).toSimpleTextDialog(),
                        "Failed to save photo"
                    )
                    // Restores all three states that the capture disabled, so the user can shoot
                    // again.
                    cameraView.start() // 讓使用者可以重按快門
                    ivShutter.isEnabled = true
                    stickersView.isFrozen = false
                }
            })
    }

    /**
     * Draws StickersView at its own size, rotates it by -defaultOrientation and scales it onto the
     * stock bitmap. Example: a 540x960 view over a 1920x1080 stock gives heightRatio 1080/540 = 2
     * and widthRatio 1920/960 = 2, so the rotated 960x540 sticker becomes 1920x1080. The stock
     * bitmap itself is drawn on and returned.
     */
    private fun overlayStickerOnBitmap(stockBitmap: Bitmap): Bitmap {
        // 將stickersView畫製bitmap
        val stickerBitmap =
            Bitmap.createBitmap(stickersView.width, stickersView.height, Bitmap.Config.ARGB_8888)
        stickersView.draw(Canvas(stickerBitmap))

        // 再將sticker bitmap轉回手機正像
        val matrix = Matrix()
        matrix.postRotate(-cameraView.defaultOrientation.toFloat())
        val heightRatio = stockBitmap.height.toFloat() / stickerBitmap.width
        val widthRatio = stockBitmap.width.toFloat() / stickerBitmap.height
        matrix.postScale(heightRatio, widthRatio)
        val result = Bitmap.createBitmap(
            stickerBitmap,
            0,
            0,
            stickerBitmap.width,
            stickerBitmap.height,
            matrix,
            true
        )

        val canvas = Canvas(stockBitmap)
        canvas.drawBitmap(result, 0f, 0f, null) // draw sticker on the stock bitmap
        // Only the transformed copy is recycled, after it has been drawn.
        result.recycle()
        return stockBitmap
    }

    /**
     * Example: stock 1920x1080 gives shortEdge 1080, longEdge 1920 and stockBitmapRatio 0.5625.
     */
    private fun cropImageToViewAspectRatio(stockBitmap: Bitmap): Bitmap {
        var aspectRatio: Float

        // 剪裁照片成rlRoot同樣的長寬比
        val shortEdge =
            if (stockBitmap.width > stockBitmap.height) stockBitmap.height else stockBitmap.width
        val longEdge =
            if (stockBitmap.width > stockBitmap.height) stockBitmap.width else stockBitmap.height

        val stockBitmapRatio = shortEdge / longEdge.toFloat()
        aspectRatio = rlRoot.width / rlRoot.height.toFloat()

        // Example: rlRoot 1080x2340 gives 0.4615, which is not above 0.5625, so the stock bitmap
        // is returned uncropped and not recycled.
        if (aspectRatio <= stockBitmapRatio) {
            // 如果照片原始的長寬比大於預覽畫面，就不需要進行裁切
            return stockBitmap
        }

        // 預覽畫面比較橫，算出短邊達到同樣比例所需要的長邊數字（＝放大到最大時的長邊）
        // 並由照片結果作裁切
        val selectedRoundedLongSide = (stockBitmapRatio * longEdge / aspectRatio).roundToInt()

        val resultBitmap: Bitmap
        val imageRect: Rect
        val canvasRect: Rect
        // The orientation decides which axis is long and which end is kept. Cases 0 and 90 keep
        // the start, while 180 and any other value keep the far end. For example, 270 copies x
        // 300..1920 into a 1620x1080 bitmap.
        when (cameraView.defaultOrientation) {
            0 -> {
                resultBitmap =
                    Bitmap.createBitmap(shortEdge, selectedRoundedLongSide, Bitmap.Config.ARGB_8888)
                imageRect = Rect(0, 0, shortEdge, selectedRoundedLongSide)
                canvasRect = Rect(0, 0, shortEdge, selectedRoundedLongSide)
            }
            90 -> {
                resultBitmap =
                    Bitmap.createBitmap(selectedRoundedLongSide, shortEdge, Bitmap.Config.ARGB_8888)
                imageRect = Rect(0, 0, selectedRoundedLongSide, shortEdge)
                canvasRect = Rect(0, 0, selectedRoundedLongSide, shortEdge)
            }
            180 -> {
                resultBitmap =
                    Bitmap.createBitmap(shortEdge, selectedRoundedLongSide, Bitmap.Config.ARGB_8888)
                imageRect =
                    Rect(0, longEdge - selectedRoundedLongSide, shortEdge, longEdge)
                canvasRect = Rect(0, 0, shortEdge, selectedRoundedLongSide)
            }
            else -> {
                resultBitmap =
                    Bitmap.createBitmap(selectedRoundedLongSide, shortEdge, Bitmap.Config.ARGB_8888)
                imageRect = Rect(longEdge - selectedRoundedLongSide, 0, longEdge, shortEdge)
                canvasRect = Rect(0, 0, selectedRoundedLongSide, shortEdge)
            }
        }

        Canvas(resultBitmap).run {
            drawBitmap(
                stockBitmap,
                imageRect,
                canvasRect,
                null
            )
        }

        // The input is recycled after copying, so later steps must use only the returned bitmap.
        stockBitmap.recycle()
        return resultBitmap
    }

    companion object {
        /**
         * These codes tell the two child activities apart in onActivityResult.
         */
        private const val REQUEST_CODE_SELECT_STICKER = 3001
        private const val REQUEST_CODE_SAVE_PHOTO = 3002
    }
}

/**
 * Writes the bitmap as a JPEG in the public DCIM directory and returns its absolute path. Any
 * creation or write failure is logged and rethrown to the caller.
 */
internal fun Context.bitmapToFile(bitmap: Bitmap): String {
    // Create a media file name
    val cal = Calendar.getInstance()
    val calTime = cal.time
    // The default-locale format yields 14 digits down to the second. Two saves within the same
    // second get the same name: createNewFile then returns false without throwing, and
    // FileOutputStream overwrites the earlier file.
    val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(calTime)
    val fileName = "${getString(R.string.app_name)}_$timeStamp.jpg"
    val mediaFile = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        fileName
    )

    try {
        mediaFile.createNewFile()
    } catch (e: Exception) {
        e.logDebug()
        // Thrown on, so that the caller's onError tells the user the photo was not saved.
        throw e
    }

    val bos = ByteArrayOutputStream()
    // Quality 95; the whole JPEG is buffered in memory before any file write.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos)
    val byteArray = bos.toByteArray()
    // An exception from opening the stream is not caught here and still propagates to the caller.
    val outputStream = FileOutputStream(mediaFile)
    try {
        // use closes the stream even if write or flush throws; the catch below only logs and
        // rethrows.
        outputStream.use { fos ->
            fos.write(byteArray)
            fos.flush()
        }
    } catch (e: Exception) {
        e.logDebug()
        throw e
    }

    return mediaFile.absolutePath
}

/**
 * Sends a media-scanner broadcast with a file URI built from the given path, so the saved photo
 * can be indexed.
 */
internal fun Context.notifyGallery(filePath: String) {
    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    val contentUri = Uri.fromFile(File(filePath))
    mediaScanIntent.data = contentUri
    this.sendBroadcast(mediaScanIntent)
}
