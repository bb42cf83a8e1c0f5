package com.dradavex.mcpclub.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window

/**
 * A dialog that fills the screen; its layout draws its own background over the dimmed screen.
 */
abstract class BaseFullScreenDialogFragment : BaseDialogFragment() {

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // Runs in onCreateView, before the DialogFragment sets the dialog's content, which
        // requestWindowFeature needs.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent, so only the layout's own background shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // Set after the dialog is shown, since the dialog theme lays a floating window out to wrap
        // its content.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }
}
