/*
 * Lets the user choose one of six collage tiles and then exactly the number of photos that tile
 * takes. A tap records the tile's view id and opens a multi-select picker. When the picker returns
 * images, the recorded id selects the matching collage layout. The layout id and the image URIs as
 * strings are then handed to CollageActivity.
 */
package com.dradavex.mcpclub.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.asksira.bsimagepicker.BSImagePicker
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry

/**
 * Collage
 */
class SelectCollageFragment : BaseTabFragment(), View.OnClickListener,
    BSImagePicker.OnMultiImageSelectedListener {

    private lateinit var collage1: ImageView
    private lateinit var collage2: ImageView
    private lateinit var collage3: ImageView
    private lateinit var collage4: ImageView
    private lateinit var collage5: ImageView
    private lateinit var collage6: ImageView
    /**
     * View id of the tapped collage tile; 0 until a tile is clicked, and then no layout matches on
     * selection. It is kept in the saved state, as the picker it waits for is.
     */
    private var selectingCollageId = 0

    override val layoutRes = R.layout.fragment_select_collage

    override fun bindViews(rootView: View) {
        collage1 = rootView.findViewById(R.id.iv_collage_1)
        collage2 = rootView.findViewById(R.id.iv_collage_2)
        collage3 = rootView.findViewById(R.id.iv_collage_3)
        collage4 = rootView.findViewById(R.id.iv_collage_4)
        collage5 = rootView.findViewById(R.id.iv_collage_5)
        collage6 = rootView.findViewById(R.id.iv_collage_6)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // A saved value replaces the field; with no bundle the field is left as it is.
        selectingCollageId = savedInstanceState?.getInt("selectingCollageId") ?: selectingCollageId
        collage1.setOnClickListener(this)
        collage2.setOnClickListener(this)
        collage3.setOnClickListener(this)
        collage4.setOnClickListener(this)
        collage5.setOnClickListener(this)
        collage6.setOnClickListener(this)
        // Logs a collage analytics event each time the view is created.
        Flurry.logEvent(Flurry.EVENT_CAMERA_CLICK, Flurry.VALUE_COLLAGE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selectingCollageId", selectingCollageId)
    }

    override fun hasToolbarShadow(): Boolean = true

    override fun toolBarTitleRes(): Int = R.string.camera_collage

    override fun onClick(v: View) {
        selectingCollageId = v.id
        // Tiles 2, 3, 5 and 6 take four images; tiles 1 and 4, and any other id, take three.
        // Minimum and maximum are both set to this count, so the selection must match it exactly.
        val imageCount = when (v.id) {
            R.id.iv_collage_2,
            R.id.iv_collage_3,
            R.id.iv_collage_5,
            R.id.iv_collage_6 -> 4
            else -> 3
        }
        // The authority is the package name followed directly by fileprovider, with no dot between
        // them.
        val picker = BSImagePicker.Builder("${context!!.packageName}fileprovider")
            .isMultiSelect()
            .setMinimumMultiSelectCount(imageCount)
            .setMaximumMultiSelectCount(imageCount)
            .setMultiSelectTextColor(R.color.primaryText)
            .setOverSelectTextColor(R.color.primaryText)
            .build()
        picker.show(childFragmentManager, "imagepicker")
    }

    override fun onMultiImageSelected(uriList: List<Uri>) {
        // The URIs become strings because the intent carries a string ArrayList; they keep the
        // order of uriList.
        val stringUriList = mutableListOf<String>()
        uriList.forEach { stringUriList.add(it.toString()) }
        // An id that matches no tile, such as the initial 0, launches nothing.
        when (selectingCollageId) {
            R.id.iv_collage_1 -> launchCollageActivity(R.layout.layout_collage_1, ArrayList(stringUriList))
            R.id.iv_collage_2 -> launchCollageActivity(R.layout.layout_collage_2, ArrayList(stringUriList))
            R.id.iv_collage_3 -> launchCollageActivity(R.layout.layout_collage_3, ArrayList(stringUriList))
            R.id.iv_collage_4 -> launchCollageActivity(R.layout.layout_collage_4, ArrayList(stringUriList))
            R.id.iv_collage_5 -> launchCollageActivity(R.layout.layout_collage_5, ArrayList(stringUriList))
            R.id.iv_collage_6 -> launchCollageActivity(R.layout.layout_collage_6, ArrayList(stringUriList))
        }
    }

    /**
     * Starts CollageActivity from this fragment's context; the chosen layout and the image list in
     * the extras are the only data it passes.
     */
    private fun launchCollageActivity(collageResId: Int, uriList: ArrayList<String>) {
        val intent = Intent(context, CollageActivity::class.java)
        intent.putExtra("collageResId", collageResId)
        intent.putStringArrayListExtra("selectedImages", uriList)
        startActivity(intent)
    }
}
