package com.dradavex.mcpclub.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Inflates [layoutRes], then calls [bindViews] and [duringCreateView] on the new view. The
 * subscriptions added here are cleared with the view.
 */
abstract class BaseFragment : Fragment(), BaseSimpleDialogFragment.SimpleDialogCallbacks {

    abstract val layoutRes: Int

    private val compositeDisposable = CompositeDisposable()

    abstract fun bindViews(rootView: View)

    abstract fun duringCreateView(rootView: View, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here, since the fragment manager adds the returned view.
        val rootView = inflater.inflate(layoutRes, container, false)
        // bindViews runs before duringCreateView, so the views are already bound when setup
        // starts.
        bindViews(rootView)
        duringCreateView(rootView, savedInstanceState)
        return rootView
    }

    override fun onDestroyView() {
        // Cleared with the view rather than the fragment, so subscriptions made for one view end
        // when it goes; a fragment from the back stack makes new ones.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Club fragments get the club-styled toolbar and dialogs.
     */
    open fun isClubFragment(): Boolean = false

    /**
     * Throws while the fragment is detached, instead of returning null.
     */
    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun addToCompositeDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    /**
     * Shown on the child fragment manager, so this fragment receives the dialog's button callbacks.
     * A dialog asked for while the fragment is not resumed is dropped.
     */
    fun showDialogOnlyWhenResumed(dialog: DialogFragment, tag: String) {
        // isResumed is false while detached or paused, so the dialog is not shown then.
        if (isResumed) {
            dialog.show(childFragmentManager, tag)
        }
    }

    override fun onDialogPositiveButtonClick(dialogID: Int) {}

    override fun onDialogNegativeButtonClick(dialogID: Int) {}

    override fun onDismissDialog(dialogID: Int) {}
}
