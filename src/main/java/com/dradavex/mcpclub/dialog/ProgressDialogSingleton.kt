/*
 * Keeps at most one indeterminate progress dialog on screen for the whole app, using one shared
 * nullable field. Both show and dismiss run their work on the activity's UI thread. show first
 * dismisses any dialog that is already open, so calling it twice never stacks dialogs.
 */
package com.dradavex.mcpclub.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.dradavex.mcpclub.R

object ProgressDialogSingleton {
    private var progressDialog: ProgressDialog? = null

    /**
     * A null activity makes the call do nothing. The dialog can't be cancelled by the user, so
     * only dismiss removes it.
     */
    fun show(activity: Activity?, message: String? = null) {
        if (activity == null) return
        activity.runOnUiThread {
            dismiss(activity)
            progressDialog = ProgressDialog(activity)
            progressDialog?.isIndeterminate = true
            progressDialog?.setCancelable(false)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.show()
            // 放在show后面才有用
            progressDialog?.setContentView(R.layout.widget_no_text_progress_dialog)
        }
    }

    fun dismiss(activity: Activity?) {
        if (activity == null) return
        activity.runOnUiThread {
            // The isShowing check skips calling dismiss on a dialog that is already closed.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
            // The dismissed dialog is let go, so it does not keep its activity.
            progressDialog = null
        }
    }
}
