/*
 * Fetches the parking information for the current app language once the view is built, then fills
 * the tariff texts and the poster from it. bindViews must run first, because every view field is
 * lateinit. The request's observer is given this fragment and pb, and its lambda receives the
 * parsed charge object. The server's values are put into string resources exactly as they arrive,
 * with no arithmetic on them.
 */
package com.dradavex.mcpclub.parking

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dradavex.mcpclub.MCPApplication
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.extensions.toMCPImageUrl

/**
 * Parking charges page: the tariff of parking.xml as it is, with its poster.
 */
class ParkingChargeFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragment_parking_charge

    private lateinit var ivPoster: ImageView
    private lateinit var tvWeekday: TextView
    private lateinit var tvHoliday: TextView
    private lateinit var tvLorry: TextView
    private lateinit var tvEffectiveDate: TextView
    private lateinit var pb: View

    override fun bindViews(rootView: View) {
        ivPoster = rootView.findViewById(R.id.iv_parking_charge_poster)
        tvWeekday = rootView.findViewById(R.id.tv_parking_charge_weekday)
        tvHoliday = rootView.findViewById(R.id.tv_parking_charge_holiday)
        tvLorry = rootView.findViewById(R.id.tv_parking_charge_lorry)
        tvEffectiveDate = rootView.findViewById(R.id.tv_parking_charge_effective_date)
        pb = rootView.findViewById(R.id.pb_parking_charge)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        // A new request is made each time the view is created.
        APIManager.getParkingInfo(MCPApplication.currentLanguage).subscribe(APIResponseObserver(this, pb) { charge ->
            tvWeekday.text = getString(R.string.parking_charge_private_cars_weekday,
                    charge.privateCarsWeekdayHourlyChargeFirstHour, charge.privateCarsWeekdayHourlyChargeEveryNextHalfHour,
                    charge.privateCarsWeekdayDayTime, charge.privateCarsWeekdayDayCharge,
                    charge.privateCarsWeekdayNightTime, charge.privateCarsWeekdayNightCharge)
            // The holiday string takes the same six holiday values, in the same order as the
            // weekday one.
            tvHoliday.text = getString(R.string.parking_charge_private_cars_holiday,
                    charge.privateCarsHolidayHourlyChargeFirstHour, charge.privateCarsHolidayHourlyChargeEveryNextHalfHour,
                    charge.privateCarsHolidayDayTime, charge.privateCarsHolidayDayCharge,
                    charge.privateCarsHolidayNightTime, charge.privateCarsHolidayNightCharge)
            // The lorry text takes the lorry definition first, then the charge for each half hour.
            tvLorry.text = getString(R.string.parking_charge_lorry, charge.definitionOfLorry, charge.lorryHourlyChargeEveryHalfHour)
            tvEffectiveDate.text = getString(R.string.parking_charge_effective_date, charge.effectiveFromDate, charge.effectiveToDate)
            // Without a poster path, ivPoster keeps whatever the layout gives it. This check is
            // also what lets the !! below pass.
            if (!charge.parkingPosterPathApp.isNullOrEmpty()) {
                // The path goes through toMCPImageUrl before loading. Glide.with(this) ties the
                // load to this fragment's lifecycle.
                Glide.with(this).load(charge.parkingPosterPathApp!!.toMCPImageUrl()).into(ivPoster)
            }
        })
    }
}
