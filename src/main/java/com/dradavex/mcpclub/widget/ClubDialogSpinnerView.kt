/*
 * Implements a read-only form field that opens a list dialog when tapped and shows the picked
 * entry in its text box. The selection is stored in selectedPosition. Its setter updates the text
 * box and calls onSelectedListener. Both selectedText and the dialog callback go through that
 * setter. choices must be set first, because every setter and the click handler do nothing while
 * it is null.
 */
package com.dradavex.mcpclub.widget

import android.app.AlertDialog
import android.content.Context
import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import com.dradavex.mcpclub.R

class ClubDialogSpinnerView : RelativeLayout {
    /**
     * Copied into textInputLayout only during init, so assigning it after construction does not
     * change the shown hint.
     */
    var hint: String = ""
    var selectedPosition: Int = -1
        set(value) {
            choices?.let { choices ->
                when {
                    value < 0 -> {
                        field = value
                        this.etInput.setText("")
                        onSelectedListener(value, "")
                    }
                    choices.size > value -> {
                        field = value
                        this.etInput.setText(choices[value])
                        onSelectedListener(value, choices[value])
                    }
                }
            }
        }
    /**
     * The getter always reads choices[selectedPosition], so the stored field is never returned; a
     * position past the end of choices reads as "".
     */
    var selectedText: String = ""
        get() {
            return choices?.let { list ->
                if (selectedPosition > -1) {
                    list.getOrNull(selectedPosition) ?: ""
                } else {
                    ""
                }
            } ?: ""
        }
        set(value) {
            choices?.let { choices ->
                when {
                    // For a match, the text is set here and then again by the selectedPosition
                    // setter, which also fires the listener. With duplicates, indexOf picks the
                    // first one, so "A" in [A, B, A] gives position 0.
                    choices.contains(value) -> {
                        field = value
                        this.etInput.setText(value)
                        this.selectedPosition = choices.indexOf(value)
                    }
                    else -> {
                        field = ""
                        this.etInput.setText("")
                        this.selectedPosition = -1
                    }
                }
            }
        }
    var choices: List<String>? = null
    var onSelectedListener: (Int, String) -> Unit = { index, string -> }
    /**
     * 对 choices 进行过滤
     */
    var filter: (String) -> Boolean = {true}
    lateinit var textInputLayout: TextInputLayout
    lateinit var etInput: FocusToClickEditText

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ClubDialogSpinnerView,
                0, 0).apply {
            try{
                // Read before init runs, so the hint is ready when init copies it into the
                // TextInputLayout.
                hint = getString(R.styleable.ClubDialogSpinnerView_spinner_hint) ?: ""
            } finally {
                recycle()
            }
        }
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.widget_dialog_spinner_view, this)
        textInputLayout = findViewById(R.id.til_spinner)
        textInputLayout.hint = hint
        etInput = findViewById(R.id.et_spinner)
        // TYPE_NULL keeps typing out, so the field only responds to taps.
        etInput.inputType = InputType.TYPE_NULL
        etInput.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(windowToken, 0)
            }
        }

        etInput.setOnClickListener {
            choices?.let { choices ->
                val filteredList = choices.filter(filter)
                AlertDialog.Builder(context)
                        .setItems(filteredList.toTypedArray()) { _, which ->
                            this.selectedPosition = this.choices?.indexOf(filteredList[which]) ?: -1
                        }
                        .show()
            }
        }
    }
}
