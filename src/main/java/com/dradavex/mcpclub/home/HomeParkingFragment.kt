/*
 * Shows the home screen's parking card. It reads the stored octopus number, fetches the parking
 * record when one exists, and runs a one-second ticker that advances the shown parked time locally
 * between fetches. getParkingRecord runs from duringCreateView, after bindViews has set the
 * lateinit views. toggleStatus switches between the no-card and with-card layouts. The ticker is
 * stopped on each path that leaves the parked state and in onDestroyView.
 */
package com.dradavex.mcpclub.home

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.extensions.getOctopusNumber
import com.dradavex.mcpclub.extensions.toDurationStringSeparatedByColon
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.KillableRunnable
import com.dradavex.mcpclub.parking.ParkingFragment
import com.dradavex.mcpclub.parking.ParkingRecord

class HomeParkingFragment : BaseFragment() {

    private lateinit var tvElapsedTime: TextView
    private lateinit var tvRemark: TextView
    private lateinit var tvStart: TextView
    private lateinit var llParkingTimeSection: View

    private val tickerHandler = Handler()
    /**
     * Each run adds 1000 ms to savedElapsedTime, redraws the time and reposts itself one second
     * later, so the shown time keeps counting; for example, a record of 65000 ms shows 66000 ms
     * after the first tick.
     */
    private val tickerRunnable = object : KillableRunnable() {
        override fun runWhenAlive() {
            savedElapsedTime += 1000
            tvElapsedTime.text = savedElapsedTime.toDurationStringSeparatedByColon()
            tickerHandler.postDelayed(this, 1000)
        }
    }

    override val layoutRes: Int
        get() = R.layout.fragment_home_parking

    override fun bindViews(rootView: View) {
        llParkingTimeSection = rootView.findViewById(R.id.ll_home_parking_time)
        tvRemark = rootView.findViewById(R.id.tv_home_parking_subtitle)
        tvStart = rootView.findViewById(R.id.tv_home_parking_start)
        tvElapsedTime = rootView.findViewById(R.id.tv_home_parking_time)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        getParkingRecord()
        // Tapping anywhere on the card switches the parent container to tab 3, clears that tab's
        // stack and pushes a ParkingFragment. It does nothing if the parent is not a
        // BaseTabFragment.
        rootView.setOnClickListener {
            val parentFragment = parentFragment as? BaseTabFragment
            parentFragment?.run {
                selectTab(3)
                popAllFragmentsOnTab(3, 1)
                pushFragment(ParkingFragment.newInstance(1), popBackStack = false, shouldAdd = true)
                Flurry.logEvent(Flurry.EVENT_HOME_PARKING, Flurry.VALUE_CLICK)
            }
        }
    }

    override fun onDestroyView() {
        // Stops the ticker before the views go away, since each tick writes to tvElapsedTime.
        tickerRunnable.suicide()
        tickerHandler.removeCallbacks(tickerRunnable)
        super.onDestroyView()
    }

    private var savedElapsedTime: Long = 0

    private fun toggleStatus(hasOctopusNumber: Boolean) {
        tvStart.visibility = if(hasOctopusNumber) View.GONE else View.VISIBLE
        // Half alpha dims the time section when there is no card number.
        llParkingTimeSection.alpha = if(hasOctopusNumber) 1f else 0.5f
        if (!hasOctopusNumber) {
            tvElapsedTime.text = getString(R.string.home_parking_time_default)
            tvRemark.text = getString(R.string.home_parking_subtitle_no_card_number)
            tickerRunnable.suicide()
            tickerHandler.removeCallbacks(tickerRunnable)
        }
        else {
            tvRemark.text = getString(R.string.home_parking_subtitle_with_card_number)
        }
    }

    fun getParkingRecord() {
        // context!! requires the fragment to be attached. An empty number is treated as no card,
        // and no network call is made.
        val octopusNumber = context!!.getOctopusNumber()
        if (octopusNumber.isEmpty()) {
            toggleStatus(false)
        }
        else {
            context?.let {
                APIManager.getParkingRecord(it, octopusNumber).subscribe(APIResponseObserver<ParkingRecord>(this, false) { record ->
                    toggleStatus(true)
                    if (record.isCarParked()) {
                        savedElapsedTime = record.elapsedTime
                        tvElapsedTime.text = savedElapsedTime.toDurationStringSeparatedByColon()
                        /**
                         * Clearing pending ticks before posting keeps a single chain. Without it,
                         * a second fetch would leave two chains running, each adding 1000 ms, so
                         * the time would advance 2000 ms per second.
                         */
                        tickerHandler.removeCallbacks(tickerRunnable)
                        tickerRunnable.revive()
                        tickerHandler.postDelayed(tickerRunnable, 1000)
                    }
                    else {
                        // When the car is not parked, the ticker stops and the default time text
                        // is restored.
                        tickerRunnable.suicide()
                        tickerHandler.removeCallbacks(tickerRunnable)
                        tvElapsedTime.text = getString(R.string.home_parking_time_default)
                    }
                })
            }
        }
    }
}
