/*
 * Shows the parking record for a stored card number, ticks its elapsed time once a second and
 * schedules one reminder alarm from saved settings. duringCreateView fills the views from
 * preferences, then getUpdatedDetail fetches the record, and its callback stores parkingRecord and
 * calls updateContent. updateContent starts or stops the ticker and turns the notice toggles on or
 * off. The notice toggles, both pickers and the hourly switch each save a setting first and then
 * call setAlarm, which reads those settings back. duringCreateView uses the views that bindViews
 * assigns, so bindViews must run first.
 */
package com.dradavex.mcpclub.parking

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseSimpleDialogFragment
import com.dradavex.mcpclub.dialog.HourMinutePickerDialogFragment
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import com.dradavex.mcpclub.extensions.getOctopusNumber
import com.dradavex.mcpclub.extensions.getParkingAlarmOn
import com.dradavex.mcpclub.extensions.getParkingExpectedTime
import com.dradavex.mcpclub.extensions.getParkingNoticeEveryHour
import com.dradavex.mcpclub.extensions.getParkingOffset
import com.dradavex.mcpclub.extensions.isReceivePush
import com.dradavex.mcpclub.extensions.setOctopusNumber
import com.dradavex.mcpclub.extensions.setParkingAlarmEndTime
import com.dradavex.mcpclub.extensions.setParkingAlarmOn
import com.dradavex.mcpclub.extensions.setParkingExpectedTime
import com.dradavex.mcpclub.extensions.setParkingNoticeEveryHour
import com.dradavex.mcpclub.extensions.setParkingOffset
import com.dradavex.mcpclub.extensions.setReceivePush
import com.dradavex.mcpclub.extensions.showKeyboard
import com.dradavex.mcpclub.extensions.toDurationStringSeparatedByText
import com.dradavex.mcpclub.extensions.toHourString
import com.dradavex.mcpclub.extensions.toMinuteString
import com.dradavex.mcpclub.extensions.toSimpleTextDialog
import com.dradavex.mcpclub.libraries.HostFragment
import com.dradavex.mcpclub.libraries.KillableRunnable
import com.transitionseverywhere.Fade
import com.transitionseverywhere.TransitionManager

/**
 * Acts as the click listener for the amend, reset and notice buttons, and as the callback for both
 * hour/minute pickers, which are told apart by dialog ID.
 */
class ParkingRecordDetailFragment : BaseFragment(), View.OnClickListener,
        HourMinutePickerDialogFragment.OnHourMinuteSetListener {

    override val layoutRes = R.layout.fragment_parking_record_detail
    /**
     * Null until the first API response arrives. While it is null, setAlarm returns at once and
     * refreshCardNo treats any non-empty input as a new card number.
     */
    private var parkingRecord: ParkingRecord? = null

    private lateinit var rootView: ViewGroup
    private lateinit var etCardNo: EditText
    private lateinit var tvAmend: TextView
    private lateinit var tvReset: TextView

    private lateinit var tvStartTime: TextView
    private lateinit var tvElapsedTimeHour: TextView
    private lateinit var tvElapsedTimeMinute: TextView
    private lateinit var tvNoticeOn: TextView
    private lateinit var tvNoticeOff: TextView
    private lateinit var noticeOnUnderline: View
    private lateinit var noticeOffUnderline: View
    private lateinit var noticeOffOverlay: View
    private lateinit var llAlarmExpectTime: ViewGroup
    private lateinit var tvAlarmExpectedTime: TextView
    private lateinit var llAlarmOffset: ViewGroup
    private lateinit var tvAlarmOffset: TextView
    private lateinit var switchEveryHour: Switch
    private lateinit var pb: View

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; each tick updates views through it.
     */
    private val tickerHandler = Handler()
    /**
     * Each run adds 1000 ms, redraws the hour and minute texts and posts itself again one second
     * later, so the chain keeps going until its callbacks are removed.
     */
    private val tickerRunnable = object: KillableRunnable() {
        override fun runWhenAlive() {
            savedElapsedTime += 1000
            tvElapsedTimeHour.text = savedElapsedTime.toHourString()
            tvElapsedTimeMinute.text = savedElapsedTime.toMinuteString()

            tickerHandler.postDelayed(this, 1000L)
        }

    }
    /**
     * Seeded from the record's elapsedTime in updateContent, then advanced only by the ticker,
     * never refetched on its own. For example, 5,400,000 ms becomes 5,401,000 after one tick.
     */
    private var savedElapsedTime: Long = 0


    /**
     * Assigns every lateinit view field. Reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews(rootView: View) {
        this.rootView = rootView.findViewById(R.id.cl_parking_record_detail_root)
        etCardNo = rootView.findViewById(R.id.et_parking_record_detail_octopus_input)
        tvAmend = rootView.findViewById(R.id.btn_parking_record_edit)
        tvReset = rootView.findViewById(R.id.btn_parking_record_reset)

        tvStartTime = rootView.findViewById(R.id.tv_parking_record_start_time)
        tvElapsedTimeHour = rootView.findViewById(R.id.tv_parking_record_detail_elapsed_time_hour)
        tvElapsedTimeMinute = rootView.findViewById(R.id.tv_parking_record_detail_elapsed_time_minute)
        tvNoticeOn = rootView.findViewById(R.id.tv_parking_record_notice_on)
        tvNoticeOff = rootView.findViewById(R.id.tv_parking_record_notice_off)
        noticeOnUnderline = rootView.findViewById(R.id.v_parking_record_detail_notice_on_underline)
        noticeOffUnderline = rootView.findViewById(R.id.v_parking_record_detail_notice_off_underline)
        noticeOffOverlay = rootView.findViewById(R.id.v_notice_off_overlay)
        llAlarmExpectTime = rootView.findViewById(R.id.ll_parking_record_detail_alarm_expect_time_section)
        tvAlarmExpectedTime = rootView.findViewById(R.id.tv_parking_record_detail_exptected_parking_time)
        llAlarmOffset = rootView.findViewById(R.id.ll_parking_record_detail_alarm_offset_section)
        tvAlarmOffset = rootView.findViewById(R.id.tv_parking_record_detail_alarm_offset)
        switchEveryHour = rootView.findViewById(R.id.switch_parking_record_notification_switch)

        pb = rootView.findViewById(R.id.pb_parking_record_detail)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

        // Losing focus is what commits an edit: refreshCardNo saves or restores the number and
        // disables the field again.
        etCardNo.onFocusChangeListener = View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (!hasFocus) {
                refreshCardNo()
            }
        }
        tvAmend.setOnClickListener(this)
        tvReset.setOnClickListener(this)

        // These stored settings fill the alarm labels before any record arrives. Each context!!
        // throws if the fragment is detached.
        val expectedTime = context!!.getParkingExpectedTime()
        val offset = context!!.getParkingOffset()
        val noticeEveryHour = context!!.getParkingNoticeEveryHour()
        etCardNo.setText(context!!.getOctopusNumber())
        tvAlarmExpectedTime.text = expectedTime.toDurationStringSeparatedByText(context!!)
        tvAlarmOffset.text = getString(R.string.parking_record_notification_alarm_offset, offset.toDurationStringSeparatedByText(context!!))
        switchEveryHour.isChecked = noticeEveryHour
        // A change to the hourly switch reschedules at once, and sets an alarm only while the
        // notice is on.
        switchEveryHour.setOnCheckedChangeListener { _, isChecked ->
            context!!.setParkingNoticeEveryHour(isChecked)
            setAlarm(context!!.getParkingAlarmOn())
        }
        // The first fetch uses the stored card number. Until updateContent sees a parked car, the
        // notice texts have no click listeners.
        getUpdatedDetail(context!!.getOctopusNumber())

        llAlarmExpectTime.setOnClickListener {
            // The picker offers hours 1 to 24 with minutes 0 or 30, so the expected time runs from
            // 1 h to 24 h 30 min.
            val hourList = ArrayList<Int>()
            for (i in 1..24) hourList.add(i)
            val minuteList = ArrayList<Int>()
            minuteList.add(0)
            minuteList.add(30)
            // Dialog ID DIALOG_PARKING_TIME is how onHourMinuteSet tells this picker from the offset
            // picker (DIALOG_PARKING_OFFSET).
            val dialog = HourMinutePickerDialogFragment.Builder(Constants.DIALOG_PARKING_TIME, hourList, minuteList).hasNegativeButton().build()
            dialog.show(childFragmentManager, "Hour Minute Picker")
        }
        llAlarmOffset.setOnClickListener {
            // The offset picker offers only 15 or 30 minutes with the hour hidden, so
            // onHourMinuteSet reads only minute for it.
            val minuteList = ArrayList<Int>()
            minuteList.add(15)
            minuteList.add(30)
            val dialog = HourMinutePickerDialogFragment.Builder(Constants.DIALOG_PARKING_OFFSET, null, minuteList).hideHour().fillWidth().hasNegativeButton().build()
            dialog.show(childFragmentManager, "Minute Picker")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_parking_record_edit -> {
                // Enables the field, focuses it, puts the cursor after the last character and
                // raises the keyboard. The edit ends when focus leaves the field.
                etCardNo.isEnabled = true
                etCardNo.requestFocus()
                etCardNo.setSelection(etCardNo.text.length)
                etCardNo.showKeyboard(context!!)
            }
            R.id.btn_parking_record_reset -> {
                // Clears the stored card number, then asks the parent to show
                // ParkingRecordFragment. The cast throws if the parent is not a HostFragment.
                context!!.setOctopusNumber("")
                (parentFragment as HostFragment).pushFragment(ParkingRecordFragment(), false)
            }
            R.id.tv_parking_record_notice_off -> {
                // The flag is saved before setAlarm(false) cancels the alarm, so later rebuilds
                // from the switch or pickers read it as off.
                toggleNoticeOn(false)
                toggleNoticeOff(true)
                context!!.setParkingAlarmOn(false)
                setAlarm(false)
            }
            R.id.tv_parking_record_notice_on -> {
                toggleNoticeOn(true)
                toggleNoticeOff(false)
                // Saving true first lets later changes to the pickers and the hourly switch
                // reschedule through setAlarm(getParkingAlarmOn()).
                context!!.setParkingAlarmOn(true)
                setAlarm(true)
                // The reminder dialog (DIALOG_PARKING_NOTIFICATION_REMINDER) appears only when push
                // is off. Its positive button turns push on in onDialogPositiveButtonClick.
                if (!context!!.isReceivePush()) {
                    val dialog = SimpleTextDialogFragment.Builder(Constants.DIALOG_PARKING_NOTIFICATION_REMINDER, getString(R.string.parking_record_notification_reminder_dialog))
                            .hasNegativeButton()
                            .setPositiveButtonText(getString(R.string.allow))
                            .setNegativeButtonText(getString(R.string.cancel))
                            .fillWidth()
                            .build()
                    dialog.show(childFragmentManager, "Parking Notification Reminder")
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the ticker before the views go away, so no queued tick redraws the old hour and
        // minute texts.
        tickerRunnable.suicide()
        tickerHandler.removeCallbacks(tickerRunnable)
        super.onDestroyView()
    }

    override fun onHourMinuteSet(dialogFragment: BaseSimpleDialogFragment, hour: Int, minute: Int) {
        when (dialogFragment.dialogID) {
            Constants.DIALOG_PARKING_TIME -> {
                // Hour and minute in ms, for example 2 h 30 min = 7,200,000 + 1,800,000 =
                // 9,000,000 ms. A new value is saved and the alarm rescheduled below.
                val timeInMs = hour * 3600000L + minute * 60000
                context!!.setParkingExpectedTime(timeInMs)
                tvAlarmExpectedTime.text = timeInMs.toDurationStringSeparatedByText(context!!)
            }
            Constants.DIALOG_PARKING_OFFSET -> {
                // Only the minute counts here: 15 gives 900,000 ms and 30 gives 1,800,000 ms.
                val timeInMs = minute * 60000L
                context!!.setParkingOffset(timeInMs)
                tvAlarmOffset.text = getString(R.string.parking_record_notification_alarm_offset, timeInMs.toDurationStringSeparatedByText(context!!))

            }
        }
        // Runs for every dialog ID. With the notice flag off, setAlarm only cancels the alarm.
        setAlarm(context!!.getParkingAlarmOn())
    }

    override fun onDialogPositiveButtonClick(dialogID: Int) {
        // The base handling runs first. Only the reminder dialog is handled here, and the context
        // check skips saving if the fragment has been detached by the time the click arrives.
        super.onDialogPositiveButtonClick(dialogID)
        when (dialogID) {
            Constants.DIALOG_PARKING_NOTIFICATION_REMINDER -> {
                if (context != null) {
                    context!!.setReceivePush(true)
                }
            }
        }
    }

    private fun refreshCardNo() {
        val inputCardNo = etCardNo.text.toString()
        // Three cases. A non-empty number that differs from the record's is saved and fetched. An
        // empty field is refilled with the record's number, or null if no record exists yet. An
        // unchanged number does nothing beyond disabling the field.
        if (inputCardNo.isNotEmpty() && inputCardNo != parkingRecord?.cardNo) {
            context!!.setOctopusNumber(inputCardNo)
            getUpdatedDetail(inputCardNo)
        } else if (inputCardNo.isEmpty()) {
            etCardNo.setText(parkingRecord?.cardNo)
        }
        etCardNo.isEnabled = false
    }

    private fun getUpdatedDetail(cardNo: String) {
        if (context != null)
            APIManager.getParkingRecord(context!!, cardNo)
                    .subscribe(APIResponseObserver(this, pb, true) {
                        parkingRecord = it
                        updateContent()
                        if (!it.isCarParked() && (activity is MainActivity && (activity as MainActivity).currentTabPosition == 3))
                            showDialogOnlyWhenResumed(getString(R.string.parking_record_no_parking_record_found).toSimpleTextDialog(), "No Parking Record found")
                    })
    }

    private fun updateContent() {
        // Fills the screen from parkingRecord. A parked car gets its start time, elapsed time, a
        // restarted ticker and enabled toggles. Otherwise the fields show placeholders, the ticker
        // stops and the toggles are disabled.
        etCardNo.setText(parkingRecord!!.cardNo)
        if (parkingRecord != null && parkingRecord!!.isCarParked()) {
            tvStartTime.text = parkingRecord!!.entryTimeInMinuteAndSeconds

            savedElapsedTime = parkingRecord!!.elapsedTime
            tvElapsedTimeHour.text = savedElapsedTime.toHourString()
            tvElapsedTimeMinute.text = savedElapsedTime.toMinuteString()

            // Removing before posting keeps a single tick chain when a refetch arrives while
            // ticking. Without it, two chains would add 2000 ms every second.
            tickerHandler.removeCallbacks(tickerRunnable)
            // Revived, since onDestroyView killed it if this view is a recreated one.
            tickerRunnable.revive()
            tickerHandler.postDelayed(tickerRunnable, 1000)

            toggleNoticeFunction(true)
        } else {
            tvStartTime.text = getString(R.string.parking_record_no_entry_time)
            tvElapsedTimeHour.text = getString(R.string.parking_record_no_elapsed_time)
            tvElapsedTimeMinute.text = getString(R.string.parking_record_no_elapsed_time)

            tickerHandler.removeCallbacks(tickerRunnable)

            toggleNoticeFunction(false)
        }
    }

    private fun toggleNoticeOn(onOff: Boolean) {
        // Fades the colour and underline changes inside rootView instead of switching them
        // instantly.
        TransitionManager.beginDelayedTransition(rootView, Fade())
        tvNoticeOn.setTextColor(ContextCompat.getColor(context!!,  if (onOff) R.color.accent3 else R.color.primary))
        noticeOnUnderline.visibility = if (onOff) View.VISIBLE else View.INVISIBLE
    }

    private fun toggleNoticeOff(onOff: Boolean) {
        TransitionManager.beginDelayedTransition(rootView, Fade())
        tvNoticeOff.setTextColor(ContextCompat.getColor(context!!,  if (onOff) R.color.accent3 else R.color.primary))
        noticeOffUnderline.visibility = if (onOff) View.VISIBLE else View.INVISIBLE
        // The overlay is shown while Off is selected and removed from the layout (GONE) otherwise.
        noticeOffOverlay.visibility = if (onOff) View.VISIBLE else View.GONE
    }

    private fun toggleNoticeFunction(enable: Boolean) {
        // Can be reached from the API callback, so it returns when the fragment is detached.
        if(context == null) return
        if (enable) {
            tvNoticeOn.setOnClickListener(this)
            tvNoticeOff.setOnClickListener(this)
            // In the enabled state, the selected text matches the stored alarm flag.
            if (context!!.getParkingAlarmOn()) {
                toggleNoticeOn(true)
                toggleNoticeOff(false)
            } else {
                toggleNoticeOn(false)
                toggleNoticeOff(true)
            }
        } else {
            // In the disabled state, both texts ignore clicks, neither is highlighted and the
            // overlay covers the section.
            tvNoticeOn.setOnClickListener(null)
            tvNoticeOff.setOnClickListener(null)
            toggleNoticeOn(false)
            toggleNoticeOff(false)
            noticeOffOverlay.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the single parking alarm from the stored settings; onOff false only cancels it.
     * Returns early with no parking record, and sets none without a parked car, since the end time
     * is measured from its entry time.
     */
    private fun setAlarm(onOff: Boolean) {
        if (context == null || parkingRecord == null) return
        // Reads the alarm settings fresh on each call, so whatever the caller has just saved is
        // used.
        val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val expectedTime = context!!.getParkingExpectedTime()
        val offset = context!!.getParkingOffset()

        val intent = Intent(context, ParkingAlarmReceiver::class.java)
        // Request code REQUEST_PARKING_ALARM and an identical intent always resolve to the same
        // PendingIntent, so cancel below clears any alarm set earlier by this method, and each call
        // leaves at most one alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_PARKING_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
        if (onOff && parkingRecord!!.isCarParked()) {
            val isNoticeEveryHour = context!!.getParkingNoticeEveryHour()
            // End time is entry plus expected. For example, entry 10:00 with an expected time of 2
            // h ends at 12:00, and an offset of 15 min fires at 11:45.
            var timeUp = parkingRecord!!.entryTimeInMs + expectedTime
            // The stored end time is this unadjusted value, saved before the hourly loop moves
            // timeUp forward.
            context!!.setParkingAlarmEndTime(timeUp)
            if (isNoticeEveryHour) {
                // Move forward hour by hour until the reminder lies in the future
                while (System.currentTimeMillis() > timeUp) {
                    // With an end time of 12:00 and now at 13:10, timeUp steps to 13:00 and then
                    // 14:00. The loop compares against timeUp rather than timeUp - offset, so at
                    // 13:50 the trigger becomes 13:45, which is already past; AlarmManager
                    // delivers a past trigger at once.
                    timeUp += AlarmManager.INTERVAL_HOUR
                }
                // Repeats every hour from the first trigger. Inexact repeating lets the system
                // shift delivery times.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeUp - offset, AlarmManager.INTERVAL_HOUR, pendingIntent)
            } else {
                // A one-shot reminder is dropped once the end time has passed. The return comes
                // after the cancel above, so no alarm is left.
                if (System.currentTimeMillis() > timeUp) {
                    return
                }
                // A single wake-up at the end time minus the offset, for example 11:45 for an end
                // time of 12:00 with a 15-minute offset.
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeUp - offset, pendingIntent)
            }
        }
    }
}
