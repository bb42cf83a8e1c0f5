/*
 * Turns the picked photos into one shareable image. onCreate builds the collage view from the
 * intent extras. A share tap snapshots that view into a bitmap, writes it off the main thread and
 * passes the file path to SharePhotoActivity, whose result decides whether this screen closes. The
 * share button's enabled state is what blocks a second save, and onStart or an error re-enables
 * it.
 */
package com.dradavex.mcpclub.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.dialog.ProgressDialogSingleton
import com.dradavex.mcpclub.extensions.toSimpleTextDialog
import com.dradavex.mcpclub.libraries.DisposableObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fills the "collageResId" layout (a layout_collage_N) with the "selectedImages" URIs, one per
 * iv_collage_photo_N slot in order. Share draws the collage into one JPEG in DCIM, like the sticker
 * photo, and opens SharePhotoActivity with it; RESULT_OK from there closes this screen too.
 */
class CollageActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_collage

    private lateinit var flCollage: ViewGroup
    private lateinit var ivBack: ImageView
    private lateinit var ivShare: ImageView

    /**
     * Slot ids in fill order. URIs past the fourth are skipped, and so is a URI whose slot the
     * inflated layout lacks: five URIs in a two-slot layout load only the first two.
     */
    private val photoSlots = listOf(R.id.iv_collage_photo_1, R.id.iv_collage_photo_2, R.id.iv_collage_photo_3, R.id.iv_collage_photo_4)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, which reads the flag once.
        setNoStatusBar(true)
        super.onCreate(savedInstanceState)
        flCollage = findViewById(R.id.fl_collage_container)
        ivBack = findViewById(R.id.iv_collage_back)
        ivShare = findViewById(R.id.iv_collage_share)

        // Attached straight into flCollage, so the slots are looked up under it; layout_collage_1
        // is used when the extra is missing.
        layoutInflater.inflate(intent.getIntExtra("collageResId", R.layout.layout_collage_1), flCollage, true)
        intent.getStringArrayListExtra("selectedImages")?.forEachIndexed { index, uri ->
            val slot = photoSlots.getOrNull(index)?.let { flCollage.findViewById<ImageView>(it) } ?: return@forEachIndexed
            Glide.with(this).load(Uri.parse(uri)).into(slot)
        }

        ivBack.setOnClickListener { finish() }
        ivShare.setOnClickListener { saveCollage() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each return here, for example after Back from SharePhotoActivity, so another
        // save can be made.
        ivShare.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK means close was pressed on the share screen; Back there leaves the collage
        // open.
        if (requestCode == Constants.REQUEST_SHARE_STICKER_PHOTO) {
            if (resultCode == Activity.RESULT_OK) finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun saveCollage() {
        // Disabled until onStart runs again, so one tap saves one file.
        ivShare.isEnabled = false
        // Sized from the laid-out container and drawn on the main thread, where views must be
        // drawn; only the file write moves to the io scheduler.
        val collage = Bitmap.createBitmap(flCollage.width, flCollage.height, Bitmap.Config.ARGB_8888)
        flCollage.draw(Canvas(collage))
        ProgressDialogSingleton.show(this, getString(R.string.camera_saving_progress_msg))

        Observable.fromCallable { bitmapToFile(collage) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<String>(this) {
                override fun onNext(result: String) {
                    notifyGallery(result)
                    val intent = Intent(context, SharePhotoActivity::class.java)
                    intent.putExtra(Constants.INTENT_STICKER_PHOTO, result)
                    startActivityForResult(intent, Constants.REQUEST_SHARE_STICKER_PHOTO)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showDialogOnlyWhenResumed(
                        getString(R.string.camera_sticker_save_error).toSimpleTextDialog(),
                        "Failed to save photo"
                    )
                    // No new screen opened, so onStart will not run to re-enable it.
                    ivShare.isEnabled = true
                }
            })
    }
}
