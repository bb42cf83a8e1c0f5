/*
 * Gives dialogs the same content path as the screens: onCreateView inflates the layout unattached,
 * runs the hook on the new view, then returns it for DialogFragment to use as the dialog's
 * content.
 */
package com.dradavex.mcpclub.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates [dialogResId] as the dialog's content and hands the new view to [duringCreateView].
 */
abstract class BaseDialogFragment : DialogFragment() {

    @LayoutRes
    abstract fun dialogResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(dialogResId(), container, false)
        duringCreateView(rootView, savedInstanceState)
        return rootView
    }

    /**
     * A no-op by default; the full-screen dialog overrides it to set up its window.
     */
    open fun duringCreateView(rootView: View, savedInstanceState: Bundle?) = Unit
}
