/*
 * A dialog fragment shows a positive button, an optional negative button and a content area that
 * subclasses fill. Builder writes the options into the argument Bundle, and onCreate reads them
 * back under the same keys. duringCreateView finds the views, calls inflateDialogContent, applies
 * the club colours, sets button visibility and text, wires the clicks and then calls
 * onFinishCreateView. Button clicks and, optionally, cancel report to SimpleDialogCallbacks with
 * dialogID. onStart sizes the window to full width or to its content.
 */
package com.dradavex.mcpclub.base

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.getDrawableCompat

open class BaseSimpleDialogFragment : BaseDialogFragment() {

    /**
     * Set from the host context in onAttach, then replaced in duringCreateView when the parent
     * fragment implements the interface. While it is null, clicks only dismiss.
     */
    private var callbacks: SimpleDialogCallbacks? = null

    protected var isClubStyle: Boolean = false
    private var positiveButtonText: String? = null
    private var negativeButtonText: String? = null
    private var hasNegativeButton: Boolean = false
    /**
     * When true, a cancel (back press or touch outside) also reports onDismissDialog; otherwise
     * only button clicks report it.
     */
    private var cancelExecuteDismiss: Boolean = false
    private var fillWidth: Boolean = false
    var dialogID: Int = 0
        private set
    lateinit var spaceBetweenButtons: View
    lateinit var tvNegative: TextView
    lateinit var tvPositive: TextView
    lateinit var flContentContainer: FrameLayout

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is SimpleDialogCallbacks) {
            callbacks = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults are id 0, cancelable true and every other flag false.
        dialogID = arguments?.getInt("dialogID") ?: 0
        positiveButtonText = arguments?.getString("positiveButtonText")
        negativeButtonText = arguments?.getString("negativeButtonText")
        hasNegativeButton = arguments?.getBoolean("hasNegativeButton") ?: false
        cancelExecuteDismiss = arguments?.getBoolean("cancelExecuteDismiss") ?: false
        // This is DialogFragment's own property, so it decides whether back or an outside touch
        // cancels the dialog.
        isCancelable = arguments?.getBoolean("isCancelable") ?: true
        fillWidth = arguments?.getBoolean("fillWidth") ?: false
        isClubStyle = arguments?.getBoolean("isClubStyle") ?: false
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, when the dialog's window is available to resize.
        val dialogWidth = if (fillWidth) MATCH_PARENT else WRAP_CONTENT
        dialog?.window?.setLayout(dialogWidth, WRAP_CONTENT)
        // The window alone is not enough: ancestors of the content container are also set to wrap
        // content so the dialog shrinks to fit.
        if (!fillWidth) {
            flContentContainer.tryToWrapContent()
        }
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Assigned after onAttach, so a parent fragment takes precedence over the activity as the
        // listener.
        if (parentFragment != null && parentFragment is SimpleDialogCallbacks) {
            callbacks = parentFragment as SimpleDialogCallbacks
        }
        tvNegative = rootView.findViewById<TextView>(R.id.tv_dialog_negative)
        tvPositive = rootView.findViewById<TextView>(R.id.tv_dialog_positive)
        flContentContainer = rootView.findViewById<FrameLayout>(R.id.fl_dialog_content_container)
        spaceBetweenButtons = rootView.findViewById<View>(R.id.space_dialog_between_buttons)

        inflateDialogContent(rootView, flContentContainer, savedInstanceState)

        if (isClubStyle) {
            tvPositive.setBackgroundColor(getColorCompat(R.color.clubPrimary))
            tvNegative.setTextColor(getColorCompat(R.color.clubPrimary))
            tvNegative.background = getDrawableCompat(R.drawable.dialog_negative_btn_bg_club)
        }

        // The spacer follows the negative button, so a dialog with one button shows no gap.
        tvNegative.visibility = if (hasNegativeButton) VISIBLE else GONE
        spaceBetweenButtons.visibility = if (hasNegativeButton) VISIBLE else GONE
        // A null text keeps the label defined in the layout.
        positiveButtonText?.let { tvPositive.text = it }
        negativeButtonText?.let { tvNegative.text = it }
        tvNegative.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The order is click callback, then dismiss, then onDismissDialog, so each button
                // click reports two events.
                callbacks?.onDialogNegativeButtonClick(dialogID)
                dismiss()
                callbacks?.onDismissDialog(dialogID)
            }

        })
        tvPositive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callbacks?.onDialogPositiveButtonClick(dialogID)
                dismiss()
                callbacks?.onDismissDialog(dialogID)
            }
        })
        onFinishCreateView(rootView, savedInstanceState)
    }

    protected open fun inflateDialogContent(rootView: View, container: ViewGroup, savedInstanceState: Bundle?) = Unit

    /**
     * This function is for the subClass of BaseSimpleDialogFragment to do sth at the end of [duringCreateView] function
     */
    protected open fun onFinishCreateView(rootView: View, savedInstanceState: Bundle?) = Unit

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Cancelling does not pass through the button listeners, so this is the only place a
        // cancel can report a dismissal.
        if (cancelExecuteDismiss) {
            callbacks?.onDismissDialog(dialogID)
        }
    }

    override fun show(manager: FragmentManager, tag: String) {
        // A fragment already present under the same tag blocks a second show, so repeated calls
        // produce one dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag)
        }
    }

    /**
     * Walks up from this view through each View ancestor. At each level it centres the ancestor
     * horizontally when its params are FrameLayout or WindowManager params, and sets its width to
     * WRAP_CONTENT. The walk stops at the first parent that is not a View.
     */
    private fun View.tryToWrapContent() {
        var view = this
        var parent = view.parent
        while (parent != null) {
            // The topmost parent is not a View, so the walk stops there
            view = try {
                parent as View
            } catch (e: ClassCastException) {
                break
            }
            when (view.layoutParams) {
                is FrameLayout.LayoutParams -> {
                    (view.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
                }
                is WindowManager.LayoutParams -> {
                    (view.layoutParams as WindowManager.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            view.layoutParams.width = WRAP_CONTENT
            parent = view.parent
        }
        // A layout is requested on the topmost View reached, so the changed params take effect.
        view.requestLayout()
    }

    override fun dialogResId(): Int = R.layout.dialog_base_simple

    interface SimpleDialogCallbacks {
        fun onDialogPositiveButtonClick(dialogID: Int)
        fun onDialogNegativeButtonClick(dialogID: Int)
        fun onDismissDialog(dialogID: Int)
    }

    /**
     * Subclasses supply the concrete fragment and any extra arguments; build packs the base
     * options under the keys that onCreate reads.
     */
    abstract class Builder(private val dialogID: Int) {
        private var positiveButtonText: String? = null
        private var negativeButtonText: String? = null
        private var hasNegativeButton: Boolean = false
        private var cancelExecuteDismiss: Boolean = false
        private var isCancelable: Boolean = true
        private var fillWidth: Boolean = false
        private var isClubStyle: Boolean = false

        fun setPositiveButtonText(positiveButtonText: String): Builder {
            this.positiveButtonText = positiveButtonText
            return this
        }

        fun setNegativeButtonText(negativeButtonText: String): Builder {
            this.negativeButtonText = negativeButtonText
            return this
        }

        /**
         * These flags can only be switched on; the builder offers no way to clear them.
         */
        fun hasNegativeButton(): Builder {
            this.hasNegativeButton = true
            return this
        }

        fun cancelExecuteDismiss(): Builder {
            this.cancelExecuteDismiss = true
            return this
        }

        fun unCancelable(): Builder {
            this.isCancelable = false
            return this
        }

        fun fillWidth(): Builder {
            this.fillWidth = true
            return this
        }

        fun isClubStyle(): Builder {
            this.isClubStyle = true
            return this
        }

        fun build(): BaseSimpleDialogFragment {
            val arguments = Bundle()
            arguments.putInt("dialogID", dialogID)
            arguments.putString("positiveButtonText", positiveButtonText)
            arguments.putString("negativeButtonText", negativeButtonText)
            arguments.putBoolean("hasNegativeButton", hasNegativeButton)
            arguments.putBoolean("cancelExecuteDismiss", cancelExecuteDismiss)
            arguments.putBoolean("isCancelable", isCancelable)
            arguments.putBoolean("fillWidth", fillWidth)
            arguments.putBoolean("isClubStyle", isClubStyle)
            // Extra arguments are written after the base keys, so a subclass using the same key
            // overwrites the base value.
            setMoreArguments(arguments)
            return instantiateFragment(arguments)
        }

        /**
         * 利用bundle传递参数
         */
        protected abstract fun setMoreArguments(args: Bundle)
        /**
         * Receives the finished Bundle. Because onCreate reads every option from the fragment's
         * arguments, the returned fragment must carry this bundle as its arguments.
         */
        protected abstract fun instantiateFragment(args: Bundle): BaseSimpleDialogFragment
    }
}
