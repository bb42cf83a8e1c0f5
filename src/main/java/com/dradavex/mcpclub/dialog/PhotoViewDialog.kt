/*
 * Shows one image full screen in a zoomable PhotoView, with a button that closes the dialog.
 * newInstance stores the image address in the arguments bundle under "imageUri", onCreate reads it
 * back into a field, and duringCreateView passes it to Glide. Glide loads the image in the
 * background and puts the drawable into the view once it is ready.
 */
package com.dradavex.mcpclub.dialog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.github.chrisbanes.photoview.PhotoView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFullScreenDialogFragment
import com.bumptech.glide.request.transition.Transition

class PhotoViewDialog : BaseFullScreenDialogFragment() {

    /**
     * Null when the dialog was made without arguments or with a null address, and it is passed to
     * Glide as it is.
     */
    private var imageUri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageUri = arguments?.getString("imageUri")
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        super.duringCreateView(rootView, savedInstanceState)
        val ivCancel = rootView.findViewById<ImageView>(R.id.iv_crazy_ad_cancel)
        ivCancel.setOnClickListener { dismiss() }
        val photoView = rootView.findViewById<PhotoView>(R.id.iv_dialog_photoview)

        // The load finishes later, so the callback can come after the dialog has already closed.
        Glide.with(photoView)
            .load(imageUri)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Skip if the fragment is no longer attached
                    context ?: return
                    photoView.setImageDrawable(resource)
                }
            })
    }

    override fun dialogResId(): Int = R.layout.dialog_photoview

    companion object {

        /**
         * Use this instead of the constructor, because the arguments bundle is kept when the
         * system recreates the fragment.
         */
        fun newInstance(imageUri: String?): PhotoViewDialog {
            val args = Bundle()
            args.putString("imageUri", imageUri)
            val fragment =
                PhotoViewDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
