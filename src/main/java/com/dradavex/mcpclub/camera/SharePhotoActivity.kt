package com.dradavex.mcpclub.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.extensions.toSimpleTextDialog

import java.io.File

/**
 * Shows the photo saved at the "sticker_photo" path and shares it through the app's FileProvider.
 * Back returns to the caller to take another one (RESULT_CANCELED); close ends with RESULT_OK, which
 * closes the caller too.
 */
class SharePhotoActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_share_photo

    private lateinit var ivPhoto: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        setNoStatusBar(true)
        super.onCreate(savedInstanceState)
        ivPhoto = findViewById(R.id.iv_share_photo)
        ivBack = findViewById(R.id.iv_share_photo_back)
        ivShare = findViewById(R.id.iv_share_photo_share)
        ivClose = findViewById(R.id.iv_share_photo_close)

        // A missing extra gives File(""), which is not a file, so share shows the save error.
        val photoFile = File(intent.getStringExtra(Constants.INTENT_STICKER_PHOTO) ?: "")
        Glide.with(this).load(photoFile).into(ivPhoto)

        // Finishing without setResult gives the caller RESULT_CANCELED.
        ivBack.setOnClickListener { finish() }

        ivClose.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        ivShare.setOnClickListener {
            // The camera hands over an empty path when the photo could not be written.
            if (!photoFile.isFile) {
                showDialogOnlyWhenResumed(getString(R.string.camera_sticker_save_error).toSimpleTextDialog(), "Failed to save photo")
                return@setOnClickListener
            }
            // The authority is the package name followed directly by "fileprovider"; it has to
            // match the provider's declared authority.
            val uri = FileProvider.getUriForFile(this, "${packageName}fileprovider", photoFile)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app can read the content URI only with this grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // A null title leaves the chooser's default title.
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }
}
