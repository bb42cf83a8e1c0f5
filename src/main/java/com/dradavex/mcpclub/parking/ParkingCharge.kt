/*
 * Holds a parking tariff record as text: poster paths, an effective date range, private-car
 * charges for weekdays, weekends and holidays, and lorry charges.
 */
package com.dradavex.mcpclub.parking

/**
 * Every field is a mutable nullable String, so charges, times and dates are kept unparsed; mallID
 * alone defaults to null, all others to an empty string.
 */
data class ParkingCharge(
    var mallID: String? = null,
    var effectiveFromDate: String? = "",
    var effectiveToDate: String? = "",
    var parkingPosterPathWebsite: String? = "",
    var parkingPosterPathApp: String? = "",
    var parkingPosterPathEDirectory: String? = "",
    var privateCarsWeekdayHourlyChargeFirstHour: String? = "",
    var privateCarsWeekdayHourlyChargeEveryNextHalfHour: String? = "",
    var privateCarsWeekdayDayTime: String? = "",
    var privateCarsWeekdayDayCharge: String? = "",
    var privateCarsWeekdayNightTime: String? = "",
    var privateCarsWeekdayNightCharge: String? = "",
    var privateCarsWeekendDayCharge: String? = "",
    var privateCarsWeekendDayTime: String? = "",
    var privateCarsHolidayHourlyChargeFirstHour: String? = "",
    var privateCarsHolidayHourlyChargeEveryNextHalfHour: String? = "",
    var privateCarsHolidayDayTime: String? = "",
    var privateCarsHolidayDayCharge: String? = "",
    var privateCarsHolidayNightTime: String? = "",
    var privateCarsHolidayNightCharge: String? = "",
    var definitionOfLorry: String? = "",
    var lorryHourlyChargeEveryHalfHour: String? = "",
)
