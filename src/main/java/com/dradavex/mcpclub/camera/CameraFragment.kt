/*
 * Tab screen with two entries: a sticker camera and a collage picker. The sticker camera needs
 * both camera and storage permissions. A click starts StickerCameraActivity only when both are
 * held; otherwise it asks the hosting BaseActivity for one missing permission, camera first. The
 * two permission-result callbacks then ask for the other permission or start the activity, so
 * granting both in turn ends in the launch, while a denial shows an explanatory dialog. onResume
 * refreshes a badge with the unseen-sticker count from APIManager.
 */
package com.dradavex.mcpclub.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.dialog.CameraHelpDialog
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.isCameraGranted
import com.dradavex.mcpclub.extensions.isStorageGranted
import com.dradavex.mcpclub.widget.RedLittleBadge

class CameraFragment : BaseTabFragment() {

    override fun toolBarTitleRes(): Int {
        return R.string.toolbar_camera
    }

    override fun onRightButtonClick() {
        // fragmentManager is null while the fragment is detached, and then the help dialog is
        // skipped.
        fragmentManager?.let {
            CameraHelpDialog().show(it, "Camera How to play")
        }
    }

    override fun rightButtonRes(): Int {
        return R.drawable.btn_howtoplay
    }

    override val layoutRes = R.layout.fragment_camera

    private lateinit var ivSticker: ImageView
    private lateinit var ivCollage: ImageView
    private lateinit var badgeStickerCount: RedLittleBadge

    override fun bindViews(rootView: View) {
        ivSticker = rootView.findViewById(R.id.iv_camera_sticker)
        ivCollage = rootView.findViewById(R.id.iv_camera_collage)
        badgeStickerCount = rootView.findViewById(R.id.badge_new_sticker_count)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        ivSticker.setOnClickListener {
            // Uses context!! and casts activity to BaseActivity, so the click assumes the fragment
            // is attached to a BaseActivity.
            if (context!!.isCameraGranted() && context!!.isStorageGranted()) {
                startActivity(Intent(context, StickerCameraActivity::class.java))
            } else if (context!!.isCameraGranted()) {
                (activity as BaseActivity).askForStoragePermission()
            } else {
                (activity as BaseActivity).askForCameraPermission()
            }
        }

        ivCollage.setOnClickListener {
            pushFragment(SelectCollageFragment(), true, false)
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // This runs on every resume, so the badge is refreshed each time the tab comes back. A
            // count of 0 hides the badge with INVISIBLE, which keeps its layout space. A count of
            // 3 shows it with 3.
            APIManager.getUnseenStickerCount(it).subscribe(APIResponseObserver(this) { count ->
                badgeStickerCount.visibility = if (count == 0) View.INVISIBLE else View.VISIBLE
                badgeStickerCount.updateCount(count)
            })
        }
    }

    override fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            // On a first run the chain goes: click, camera asked, camera granted here, storage
            // asked, then onStoragePermissionResult launches the camera.
            if (context!!.isStorageGranted()) {
                startActivity(Intent(context, StickerCameraActivity::class.java))
            } else {
                (activity as BaseActivity).askForStoragePermission()
            }
        } else {
            // Each denial dialog has its own Constants id, so camera and storage refusals can be
            // told apart.
            SimpleTextDialogFragment.Builder(Constants.DIALOG_CAMERA_DENIED, getString(R.string.camera_permission_denied)).build().show(childFragmentManager, "Camera Permission Denied")
        }
    }

    override fun onStoragePermissionResult(granted: Boolean) {
        if (granted) {
            // This mirrors onCameraPermissionResult, so the launch happens no matter which
            // permission is granted last.
            if (context!!.isCameraGranted()) {
                startActivity(Intent(context, StickerCameraActivity::class.java))
            } else {
                (activity as BaseActivity).askForCameraPermission()
            }
        } else {
            SimpleTextDialogFragment.Builder(Constants.DIALOG_STORAGE_DENIED, getString(R.string.storage_permission_denied)).build().show(childFragmentManager, "Storage Permission Denied")
        }
    }
}
