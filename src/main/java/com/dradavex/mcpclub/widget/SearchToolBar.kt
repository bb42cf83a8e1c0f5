/*
 * A horizontal search bar with an icon and a text field inflated from one layout. It opens the
 * soft keyboard when the field gains focus and reports typed text to a single registered listener.
 * A text watcher filters changes so the listener hears only non-empty text that differs from the
 * last reported keyword.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.dradavex.mcpclub.R

class SearchToolBar : LinearLayout {

    private lateinit var ivIcon: ImageView
    private lateinit var etInput: EditText

    /**
     * Last text passed to the listener. It is not cleared when the field is emptied, so clearing
     * and then retyping the same word sends no new call.
     */
    private var previousKeyword: String = ""

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Null until setOnSearchInputChangeListener is called; changes made before that still update
     * previousKeyword but reach no one. Each call replaces the previous listener.
     */
    private var onSearchInputChangeListener: OnSearchInputChangeListener? = null

    interface OnSearchInputChangeListener {
        fun onSearchInputChange(newInput: String)
    }

    fun setOnSearchInputChangeListener(callback: OnSearchInputChangeListener) {
        this.onSearchInputChangeListener = callback
    }

    private fun init(context: Context) {
        val view = View.inflate(context, R.layout.widget_search_toolbar, this)

        orientation = LinearLayout.HORIZONTAL

        ivIcon = view.findViewById(R.id.iv_search_bar_icon)
        etInput = view.findViewById(R.id.et_search_bar_input)
        etInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT makes this an implicit keyboard request. Losing focus does nothing
                // here, so this code never hides the keyboard.
                inputManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Empty text is dropped, so deleting the last character produces no callback.
                if (s.toString().isEmpty()) {
                    return
                }

                // Typing "ab" reports "a" and then "ab"; a later change that leaves the text equal
                // to "ab" reports nothing.
                if (s.toString() == previousKeyword) {
                    return
                }

                previousKeyword = s.toString()

                onSearchInputChangeListener?.onSearchInputChange(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }
}
