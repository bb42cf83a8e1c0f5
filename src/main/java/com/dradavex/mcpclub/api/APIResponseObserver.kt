/*
 * An RxJava observer, tied to a BaseActivity or a BaseFragment through its DisposableObserver
 * parent, passes each emitted value to a callback. It shows an optional progress view on subscribe
 * and hides it on error or completion. On error it picks a dialog from the exception type. Every
 * dialog goes through showDialogOnlyWhenResumed, on the fragment when there is one and otherwise
 * on the activity. Club-styled dialogs are used when the fragment reports isClubFragment. The
 * force-update dialog is shown whatever showErrorDialog is set to.
 */
package com.dradavex.mcpclub.api

import android.view.View

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseSimpleDialogFragment
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.logDebug
import com.dradavex.mcpclub.extensions.setForceUpdateURL
import com.dradavex.mcpclub.extensions.setLoggedIn
import com.dradavex.mcpclub.extensions.toClubSimpleTextDialog
import com.dradavex.mcpclub.extensions.toSimpleTextDialog
import com.dradavex.mcpclub.getApplicationContext
import com.dradavex.mcpclub.libraries.DisposableObserver
import com.dradavex.mcpclub.model.RegisterDeviceAlert

import io.reactivex.disposables.Disposable

open class APIResponseObserver<T : Any> : DisposableObserver<T> {

    /**
     * When false, onError shows no error dialog and skips clearing the logged-in flag, but it
     * still shows the force-update dialog.
     */
    var showErrorDialog = true

    /**
     * Null unless a constructor receives a view; only its visibility is changed, and only in
     * onSubscribe, onError and onComplete.
     */
    private var bindProgressBar: View? = null
    private val onNextCallback: (T) -> Unit

    constructor(activity: BaseActivity, progressBar: View? = null, showErrorDialog: Boolean = true, onNext: (T) -> Unit) : super(activity) {
        bindProgressBar = progressBar
        this.onNextCallback = onNext
        this.showErrorDialog = showErrorDialog
    }

    /**
     * These overloads leave bindProgressBar null, so no progress view is shown or hidden.
     */
    constructor(activity: BaseActivity, showErrorDialog: Boolean = true, onNext: (T) -> Unit) : super(activity) {
        this.onNextCallback = onNext
        this.showErrorDialog = showErrorDialog
    }

    constructor(fragment: BaseFragment, progressBar: View? = null, showErrorDialog: Boolean = true, onNext: (T) -> Unit) : super(fragment) {
        bindProgressBar = progressBar
        this.onNextCallback = onNext
        this.showErrorDialog = showErrorDialog
    }

    constructor(fragment: BaseFragment, showErrorDialog: Boolean = true, onNext: (T) -> Unit) : super(fragment) {
        this.onNextCallback = onNext
        this.showErrorDialog = showErrorDialog
    }

    /**
     * A failure while changing visibility is logged and swallowed, so subscribing goes on even if
     * the view is in a bad state.
     */
    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        try {
            bindProgressBar?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.logDebug()
        }
    }

    /**
     * The progress view stays visible after a value arrives; it is hidden only by onComplete or
     * onError.
     */
    override fun onNext(t: T) {
        onNextCallback.invoke(t)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        try {
            bindProgressBar?.visibility = View.GONE
        } catch (e: Exception) {
            e.logDebug()
        }

        e.logDebug()
        if (showErrorDialog) {
            when (e) {
                is APIManager.ClubGiftResponseException -> showDialog(R.string.club_gift_redeem_fail)

                is APIManager.APIException -> {
                    val message = e.message
                    // An empty message falls back to the network error text, while a null message
                    // goes to showDialog(String?), which shows nothing.
                    if (message?.isEmpty() == true) {
                        showDialog(R.string.network_error)
                    } else {
                        showDialog(e.message)
                    }
                }

                is APIManager.LoggedInInAnotherDeviceException -> {
                    // The dialog is shown first, then the logged-in flag is cleared on the
                    // activity, or on the fragment's context when there is no activity.
                    showBeingLoggedOutDialog()
                    (activity ?: fragment?.context)!!.setLoggedIn(false)
                }

                // ForceUpdateException is left out here because it is handled after this block,
                // outside the showErrorDialog check.
                !is APIManager.ForceUpdateException -> {
                    showDialog(R.string.network_error)
                }
            }
        }
        if (e is APIManager.ForceUpdateException) {
            showForceUpdateDialog(e.alert)
        }
    }

    override fun onComplete() {
        super.onComplete()
        try {
            bindProgressBar?.visibility = View.GONE
        } catch (e: Exception) {
            e.logDebug()
        }
    }

    /**
     * Null messages are ignored; a club fragment gets the club-styled dialog, otherwise the
     * fragment is preferred over the activity, and the message text is also passed as the second
     * argument.
     */
    private fun showDialog(message: String?) {
        if (message != null) {
            if (fragment?.isClubFragment() == true) {
                fragment!!.showDialogOnlyWhenResumed(message.toClubSimpleTextDialog(), message)
                return
            }

            when {
                fragment != null -> fragment!!.showDialogOnlyWhenResumed(message.toSimpleTextDialog(), message)
                activity != null -> activity!!.showDialogOnlyWhenResumed(message.toSimpleTextDialog(), message)
            }
        }
    }

    private fun showDialog(stringRes: Int) {
        // The string resource is looked up through the fragment first, then the activity, so a
        // fragment observer uses the fragment's context.
        val message = fragment?.getString(stringRes) ?: activity?.getString(stringRes)
        if (message != null) {
            if (fragment?.isClubFragment() == true) {
                fragment!!.showDialogOnlyWhenResumed(message.toClubSimpleTextDialog(), message)
                return
            }

            when {
                fragment != null -> fragment!!.showDialogOnlyWhenResumed(message.toSimpleTextDialog(), message)
                activity != null -> activity!!.showDialogOnlyWhenResumed(message.toSimpleTextDialog(), message)
            }
        }
    }

    private fun showBeingLoggedOutDialog() {
        // Unlike showDialog, the text is looked up through the activity first, though the dialog
        // itself still prefers the fragment.
        val message = if (activity == null) fragment?.getString(R.string.logged_in_in_another_device_error) else activity?.getString(R.string.logged_in_in_another_device_error)
        if (message != null) {
            // Always club-styled and not cancelable, whatever the fragment type.
            val dialog: BaseSimpleDialogFragment = SimpleTextDialogFragment.Builder(Constants.DIALOG_BEING_LOGGED_OUT, message)
                    .isClubStyle().unCancelable().fillWidth().build()
            when {
                fragment != null -> fragment!!.showDialogOnlyWhenResumed(dialog, "Being Logged out")
                activity != null -> activity!!.showDialogOnlyWhenResumed(dialog, "Being Logged out")
            }
        }
    }

    /**
     * Only the first server button is used. With no alert, the dialog falls back to
     * R.string.force_update_dialog and R.string.update, and to a hard-coded literal if both
     * lookups give null.
     */
    private fun showForceUpdateDialog(alert: RegisterDeviceAlert?) {
        val content = alert?.content
        val button = alert?.buttons?.firstOrNull()
        val buttonText = button?.name
        val buttonURL = button?.url
        // The URL is stored before any dialog is built, so it is saved even when no message can be
        // resolved and no dialog appears.
        buttonURL?.also { getApplicationContext().setForceUpdateURL(it) }

        val defaultContent = if (activity == null) fragment?.getString(R.string.force_update_dialog) else activity?.getString(R.string.force_update_dialog)
        val defaultButtonText = buttonText ?: if (activity == null) fragment?.getString(R.string.update) else activity?.getString(R.string.update)

        (content ?: defaultContent)?.let { msg ->
            val isClubStyle = fragment?.isClubFragment() ?: false

            var builder = SimpleTextDialogFragment.Builder(Constants.DIALOG_FORCE_UPDATE, msg)
                    .unCancelable()
                    .fillWidth()
                    .setPositiveButtonText(defaultButtonText ?: "更新")

            // Observers tied only to an activity always get the plain style, because isClubStyle
            // comes from the fragment.
            if (isClubStyle) {
                builder = builder.isClubStyle()
            }

            builder.build().apply {
                if (this@APIResponseObserver.fragment != null) {
                    this@APIResponseObserver.fragment!!.showDialogOnlyWhenResumed(this, "Force Update")
                } else if (this@APIResponseObserver.activity != null) {
                    this@APIResponseObserver.activity!!.showDialogOnlyWhenResumed(this, "Force Update")
                }
            }
        }
    }
}
