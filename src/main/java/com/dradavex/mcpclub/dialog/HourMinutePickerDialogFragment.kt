/*
 * Picker dialog that lets the user choose an hour and a minute from candidate lists the caller
 * supplies, and reports the chosen values, not their indices. Builder writes the candidates,
 * default positions and hide flags into the fragment arguments, and onCreate copies them into
 * fields. inflateDialogContent fills the two NumberPickerViews and keeps the selection current
 * while they scroll. The positive button then passes selectedHour and selectedMinute to
 * OnHourMinuteSetListener and dismisses. The listener is the host activity if it implements the
 * interface, and the parent fragment replaces it when that implements it.
 */
package com.dradavex.mcpclub.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseSimpleDialogFragment
import com.dradavex.mcpclub.extensions.toStringList

/**
 * 时间选择对话框
 */
class HourMinutePickerDialogFragment : BaseSimpleDialogFragment() {

    /**
     * Values the hour picker displays; the picker itself works in indices 0..size-1, and this list
     * maps an index back to its value.
     */
    private var hourCandidates: ArrayList<Int>? = null
    private var minuteCandidates: ArrayList<Int>? = null
    /**
     * An index into hourCandidates, not an hour value, and it must lie within the list's range.
     */
    private var defaultHourPosition: Int = 0
    private var defaultMinutePosition: Int = 0
    private var hideHour = false
    private var hideMinute = false

    lateinit var hourPicker: NumberPickerView
    lateinit var minutePicker: NumberPickerView
    lateinit var tvHourUnit: TextView
    lateinit var tvMinuteUnit: TextView

    /**
     * Last candidate value under each picker; it stays 0 for a hidden picker and is exactly what
     * the listener receives.
     */
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0
    private var hourMinuteCallback: OnHourMinuteSetListener? = null

    /**
     * Collects the picker options on top of the base builder; setMoreArguments stores them in the
     * arguments Bundle under the companion keys, which onCreate reads back.
     */
    class Builder(dialogID: Int, private val hourCandidates: ArrayList<Int>?,
                  private val minuteCandidates: ArrayList<Int>?) : BaseSimpleDialogFragment.Builder(dialogID) {

        private var defaultHourPosition: Int = 0
        private var defaultMinutePosition: Int = 0
        private var hideHour = false
        private var hideMinute = false

        /**
         * Takes an index, so 2 with candidates [8, 9, 10] opens on 10.
         */
        fun setDefaultHourPosition(defaultHourPosition: Int): Builder {
            this.defaultHourPosition = defaultHourPosition
            return this
        }

        fun setDefaultMinutePosition(defaultMinutePosition: Int): Builder {
            this.defaultMinutePosition = defaultMinutePosition
            return this
        }

        /**
         * Hides the hour picker and its unit label, and the callback then reports hour 0.
         */
        fun hideHour(): Builder {
            hideHour = true
            return this
        }

        fun hideMinute(): Builder {
            hideMinute = true
            return this
        }

        override fun instantiateFragment(args: Bundle): BaseSimpleDialogFragment {
            val fragment = HourMinutePickerDialogFragment()
            fragment.arguments = args
            return fragment
        }

        override fun setMoreArguments(args: Bundle) {
            args.putIntegerArrayList(EXTRA_HOUR_CANDIDATES, this.hourCandidates)
            args.putIntegerArrayList(EXTRA_MINUTE_CANDIDATES, this.minuteCandidates)
            args.putInt(EXTRA_DEFAULT_HOUR_POSITION, this.defaultHourPosition)
            args.putInt(EXTRA_DEFAULT_MINUTE_POSITION, this.defaultMinutePosition)
            args.putBoolean(EXTRA_HIDE_HOUR, this.hideHour)
            args.putBoolean(EXTRA_HIDE_MINUTE, this.hideMinute)
        }
    }

    /**
     * This is the first choice of listener: the host activity, when it implements the interface.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnHourMinuteSetListener) {
            hourMinuteCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hourCandidates = arguments?.getIntegerArrayList(EXTRA_HOUR_CANDIDATES)
        minuteCandidates = arguments?.getIntegerArrayList(EXTRA_MINUTE_CANDIDATES)
        // getInt and getBoolean already return 0 or false for a missing key, so the elvis only
        // covers a null arguments Bundle.
        defaultHourPosition = arguments?.getInt(EXTRA_DEFAULT_HOUR_POSITION) ?: 0
        defaultMinutePosition = arguments?.getInt(EXTRA_DEFAULT_MINUTE_POSITION) ?: 0
        hideHour = arguments?.getBoolean(EXTRA_HIDE_HOUR) ?: false
        hideMinute = arguments?.getBoolean(EXTRA_HIDE_MINUTE) ?: false
    }

    override fun inflateDialogContent(rootView: View, container: ViewGroup, savedInstanceState: Bundle?) {
        super.inflateDialogContent(rootView, container, savedInstanceState)
        // View creation follows onAttach, so a parent fragment that implements the interface
        // overrides the activity listener set there.
        if (parentFragment != null && parentFragment is OnHourMinuteSetListener) {
            hourMinuteCallback = parentFragment as OnHourMinuteSetListener
        }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_hour_minute_picker, container, false)
        hourPicker = view.findViewById(R.id.picker_hour)
        minutePicker = view.findViewById(R.id.picker_minute)
        tvHourUnit = view.findViewById(R.id.picker_hour_unit)
        tvMinuteUnit = view.findViewById(R.id.picker_minute_unit)
        // Visibility follows only the builder flags; the null checks below decide only whether
        // each picker is filled.
        hourPicker.visibility = if (hideHour) View.GONE else View.VISIBLE
        tvHourUnit.visibility = if (hideHour) View.GONE else View.VISIBLE
        minutePicker.visibility = if (hideMinute) View.GONE else View.VISIBLE
        tvMinuteUnit.visibility = if (hideMinute) View.GONE else View.VISIBLE
        // A missing candidate list counts as hidden, so the indexing below is skipped for it.
        if (hourCandidates == null) {
            hideHour = true
        }
        if (minuteCandidates == null) {
            hideMinute = true
        }

        if (!hideHour) {
            // The picker shows strings, but its value is an index: with [0, 15, 30, 45], maxValue
            // is 3 and index 2 shows 30.
            hourPicker.displayedValues = hourCandidates!!.toStringList().toTypedArray()
            hourPicker.minValue = 0
            hourPicker.maxValue = hourCandidates!!.size - 1
            hourPicker.value = defaultHourPosition
            // Seeding the selection means confirming without scrolling returns the default;
            // position 1 with [8, 9] gives 9.
            selectedHour = hourCandidates!![defaultHourPosition]
        }

        if (!hideMinute) {
            minutePicker.displayedValues = minuteCandidates!!.toStringList().toTypedArray()
            minutePicker.minValue = 0
            minutePicker.maxValue = minuteCandidates!!.size - 1
            minutePicker.value = defaultMinutePosition
            selectedMinute = minuteCandidates!![defaultMinutePosition]
        }

        // The listeners fire during scrolling, so the stored value matches whatever is under the
        // selector when the positive button is tapped; newVal is an index mapped back through the
        // list.
        hourPicker.setOnValueChangeListenerInScrolling { _, _, newVal -> selectedHour = hourCandidates!![newVal] }
        minutePicker.setOnValueChangeListenerInScrolling { _, _, newVal -> selectedMinute = minuteCandidates!![newVal] }
        // The picker view is added to the container from the base class rather than returned.
        container.addView(view)
    }

    override fun onFinishCreateView(rootView: View, savedInstanceState: Bundle?) {
        super.onFinishCreateView(rootView, savedInstanceState)
        // Reports the stored values to the listener picked up earlier, then dismisses; with no
        // listener, the choice is dropped.
        tvPositive.setOnClickListener {
            hourMinuteCallback?.onHourMinuteSet(this@HourMinutePickerDialogFragment, selectedHour, selectedMinute)
            dismiss()
        }
    }

    /**
     * The host activity or parent fragment implements this, and receiving the dialog instance lets
     * one host tell apart which picker answered.
     */
    interface OnHourMinuteSetListener {
        fun onHourMinuteSet(dialogFragment: BaseSimpleDialogFragment, hour: Int, minute: Int)
    }

    /**
     * These argument keys are shared by Builder.setMoreArguments and onCreate, so both sides must
     * use the same names.
     */
    companion object {
        private const val EXTRA_HOUR_CANDIDATES = "hourCandidates"
        private const val EXTRA_MINUTE_CANDIDATES = "minuteCandidates"
        private const val EXTRA_DEFAULT_HOUR_POSITION = "defaultHourPosition"
        private const val EXTRA_DEFAULT_MINUTE_POSITION = "defaultMinutePosition"
        private const val EXTRA_HIDE_HOUR = "hideHour"
        private const val EXTRA_HIDE_MINUTE = "hideMinute"
    }
}
