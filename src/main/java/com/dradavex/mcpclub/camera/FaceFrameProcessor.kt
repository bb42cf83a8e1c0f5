/*
 * Turns camera preview frames into face boxes for a listener. The constructor builds the detector
 * on an IO thread and marks setup done back on the main thread, and onFrame ignores frames until
 * then. Each accepted frame is converted from NV21 to a bitmap, scaled so its longer side is 480
 * pixels, mirrored for FACING_FRONT, and rotated by minus the frame rotation before detection.
 * releaseDetector stops later frames from being handled and frees the detector.
 */
package com.dradavex.mcpclub.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.support.v7.app.AppCompatActivity
import com.google.android.cameraview.CameraViewImpl
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.FaceDetector
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.extensions.showSimpleTextDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

const val FACING_BACK = 1
const val FACING_FRONT = -1

/**
 * The listener gets the short-to-long side ratio of the transformed bitmap, one FaceDimension per
 * face, and the rotation as passed to onFrame; by default it does nothing.
 */
class FaceFrameProcessor(context: Context, private val onFacePositionListener:
(aspectRatio: Float, faceDimensions: List<FaceDimension>, rotation: Int) -> Unit = { _, _, _ -> }) :
    CameraViewImpl.OnFrameListener {

    private val FRAME_WIDTH = 480
    lateinit var detector: FaceDetector
    lateinit var detectorSetupStream: Disposable
    lateinit var nvToBitMap: NV21ToBitmap
    private var hasDetectorSetup = false
    // Drops frames that arrive while one is being detected; it is cleared both on success and on
    // exception.
    private var isProcessing = false
    // Only FACING_FRONT mirrors the image; any other value is handled as the back camera.
    var facing = FACING_BACK

    init {
        detectorSetupStream = Observable.fromCallable {
            nvToBitMap = NV21ToBitmap(context)
            detector = FaceDetector.Builder(context).setTrackingEnabled(false).setLandmarkType(FaceDetector.NO_LANDMARKS)
                .build()
            return@fromCallable detector.isOperational
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isOperational ->
                if (!isOperational) (context as AppCompatActivity).supportFragmentManager.showSimpleTextDialog(
                    context.getString(R.string.camera_sticker_face_detection_not_ready)
                )
                hasDetectorSetup = true
                detectorSetupStream.dispose()
            }
    }

    override fun onFrame(
        data: ByteArray,
        incomingWidth: Int,
        incomingHeight: Int,
        rotation: Int
    ) {
        if (hasDetectorSetup && !isProcessing) {
            isProcessing = true
            try {
                val bitmapOrg = nvToBitMap.nv21ToBitmap(data, incomingWidth, incomingHeight)
                val matrix = Matrix()
                // Example: a 1280x720 frame gives scale 480/1280 = 0.375, so 480x270; with
                // rotation 90 it is turned by -90 to 270x480.
                val scale = if (incomingWidth >= incomingHeight) FRAME_WIDTH.toFloat() / incomingWidth else
                    FRAME_WIDTH.toFloat() / incomingHeight
                if (facing == FACING_FRONT)
                    matrix.preScale(-1f, 1f)
                matrix.postScale(scale, scale)
                matrix.postRotate(-rotation.toFloat())
                val bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.width, bitmapOrg.height, matrix, true)
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height

                val frame = Frame.Builder().setBitmap(bitmap).build()
                val faces = detector.detect(frame)
                val faceDimensions = mutableListOf<FaceDimension>()
                (0 until faces.size()).forEach { index ->
                    val face = faces.valueAt(index)
                    // Dividing by the transformed bitmap's size gives each box as a fraction of
                    // it: a face at x 54 in a 270-wide bitmap gives 0.2.
                    faceDimensions.add(
                        FaceDimension(
                            face.position.x / bitmapWidth,
                            face.position.y / bitmapHeight,
                            face.width / bitmapWidth,
                            face.height / bitmapHeight,
                            face.eulerZ
                        )
                    )
                }
                // For the 270x480 bitmap above this is 270/480 = 0.5625; short side over long side
                // keeps it at or below 1 in either orientation.
                val aspectRatio = if (bitmapWidth <= bitmapHeight)
                    bitmapWidth.toFloat() / bitmapHeight.toFloat()
                else bitmapHeight.toFloat() / bitmapWidth.toFloat()
                onFacePositionListener(aspectRatio, faceDimensions, rotation)
                isProcessing = false
            } catch (ex: Exception) {
                ex.logDebug()
                isProcessing = false
            }
        }
    }

    fun releaseDetector() {
        // Blocks onFrame from starting new detections once the detector is released; a frame still
        // running clears isProcessing when it ends, but not hasDetectorSetup. A setup still under
        // way is dropped, and there is no detector to release until it has been built.
        isProcessing = true
        hasDetectorSetup = false
        detectorSetupStream.dispose()
        if (::detector.isInitialized) detector.release()
    }
}
