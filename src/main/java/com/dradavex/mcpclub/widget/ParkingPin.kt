/*
 * Shows a car park pin as a ConstraintLayout with a background image, mall name and address,
 * vacancy text and a progress bar. All of these views are inflated and looked up once in init.
 * setMallType picks the background and strings for one of two malls. setVacancy fills the text and
 * bar from a ParkingVacancy, or from defaults when it is null. The two setters are independent and
 * may be called in either order after construction.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.parking.ParkingVacancy

class ParkingPin : ConstraintLayout {

    /**
     * Mall type codes for setMallType. Only MALL_DISCOVERY is compared, so any other value shows
     * the central mall.
     */
    companion object {
        const val MALL_CENTRAL = 2
        const val MALL_DISCOVERY = 3
    }

    private var vacancy: ParkingVacancy? = null
    private lateinit var ivBackground: ImageView
    private lateinit var tvMallName: TextView
    private lateinit var tvMallAddress: TextView
    private lateinit var tvVacancyCount: TextView
    private lateinit var pbParkingPin: ProgressBar

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The attrs and style are not read; every constructor only inflates the layout.
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.widget_parking_info_pin, this)
        ivBackground = findViewById(R.id.iv_parking_info_pin_background)
        tvMallName = findViewById(R.id.tv_parking_pin_mall_name)
        tvMallAddress = findViewById(R.id.tv_parking_pin_address)
        tvVacancyCount = findViewById(R.id.tv_parking_pin_vacancy_count)
        pbParkingPin = findViewById(R.id.pb_parking_pin_progress)
    }

    /**
     * A null vacancy shows the default vacancy string, a bar maximum of 100 and zero progress.
     */
    fun setVacancy(vacancy: ParkingVacancy?) {
        this.vacancy = vacancy
        val displayVacancy = vacancy
                ?.getDisplayVacancy(context)
                ?: context.getString(R.string.parking_info_vacancy_default)

        tvVacancyCount.text = displayVacancy

        pbParkingPin.max = vacancy?.totalVacancy ?: 100
        // Progress is capped at the bar's maximum
        val progress = if ((vacancy?.getDisplayVacancyProgress() ?: 0) >= pbParkingPin.max)
            pbParkingPin.max
        else
            vacancy?.getDisplayVacancyProgress() ?: 0
        pbParkingPin.progress = progress
    }

    fun setMallType(mallType: Int) {
        if (mallType == MALL_DISCOVERY) {
            ivBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pin_carpark_location_2))
            tvMallName.text = context.getString(R.string.mcp_discovery_name_zh)
            tvMallAddress.text = context.getString(R.string.mcp_discovery_address)
        } else {
            ivBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pin_carpark_location_1))
            tvMallName.text = context.getString(R.string.mcp_central_name_zh)
            tvMallAddress.text = context.getString(R.string.mcp_central_address)
        }
    }
}
