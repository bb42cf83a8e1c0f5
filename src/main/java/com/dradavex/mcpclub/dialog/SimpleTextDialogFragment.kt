/*
 * A simple dialog whose body is one text message. The Builder puts the message into the arguments
 * bundle and turns null into an empty string. onCreate reads the message back, and
 * inflateDialogContent inflates the text layout into the container the base class gives it. When
 * isClubStyle is set, the text uses the club colour.
 */
package com.dradavex.mcpclub.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseSimpleDialogFragment
import com.dradavex.mcpclub.extensions.getColorCompat

class SimpleTextDialogFragment : BaseSimpleDialogFragment() {

    private var message: String? = null

    /**
     * Set only in inflateDialogContent, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString("message")
    }

    override fun inflateDialogContent(rootView: View, container: ViewGroup, savedInstanceState: Bundle?) {
        super.inflateDialogContent(rootView, container, savedInstanceState)

        // attachToRoot is false so that the container's layout params apply, and the view is added
        // by hand below.
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_simple_text, container, false
        )
        tvMessage = view.findViewById(R.id.tv_dialog_text)
        tvMessage.text = message

        if (isClubStyle) {
            tvMessage.setTextColor(getColorCompat(R.color.clubPrimary))
        }

        container.addView(view)
    }

    class Builder(dialogID: Int, private val message: String?) :
        BaseSimpleDialogFragment.Builder(dialogID) {

        override fun instantiateFragment(args: Bundle): BaseSimpleDialogFragment {
            val fragment =
                SimpleTextDialogFragment()
            fragment.arguments = args
            return fragment
        }

        override fun setMoreArguments(args: Bundle) {
            args.putString("message", message ?: "")
        }
    }
}
