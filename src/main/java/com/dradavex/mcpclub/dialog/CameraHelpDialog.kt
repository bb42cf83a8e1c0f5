/*
 * Full-screen dialog that shows the camera help layout and closes when its close icon is tapped.
 */
package com.dradavex.mcpclub.dialog

import android.os.Bundle
import android.view.View
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFullScreenDialogFragment

/**
 * 相机帮助
 */
class CameraHelpDialog : BaseFullScreenDialogFragment() {

    /**
     * Names the layout resource that the full-screen base class inflates for this dialog.
     */
    override fun dialogResId(): Int = R.layout.dialog_camera_help

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        super.duringCreateView(rootView, savedInstanceState)
        val ivCancel = rootView.findViewById<View>(R.id.iv_dialog_close)
        ivCancel.setOnClickListener { dismiss() }
    }
}
