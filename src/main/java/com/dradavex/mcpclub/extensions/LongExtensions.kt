package com.dradavex.mcpclub.extensions

import android.content.Context
import com.dradavex.mcpclub.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

fun Long.lastDigits(numberOfDigits: Int): Int {
    try {
        val timeString = this.toString()
        if (timeString.length > numberOfDigits) {
            // 1234567 with 4 digits yields "4567", which is 4567.
            val substring = timeString.substring(timeString.length - numberOfDigits)
            return substring.toInt()
        }
    }catch(e:Exception){}
    // When the value is no longer than numberOfDigits or parsing fails, the whole value is
    // truncated to Int.
    return this.toInt()
}

/**
 * Formats this time in ms with [pattern] in the default time zone, e.g. "dd/MM/yyyy".
 */
fun Long.toDateWithFormat(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))

/**
 * A duration in ms as hours, minutes and seconds: 9,000,000 gives "02:30:00".
 */
fun Long.toDurationStringSeparatedByColon(): String = String.format(Locale.US, "%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(this), TimeUnit.MILLISECONDS.toMinutes(this) % 60, TimeUnit.MILLISECONDS.toSeconds(this) % 60)

/**
 * A duration in ms in words, leaving out zero hours: 9,000,000 gives "2小時30分鐘", 900,000 gives
 * "15分鐘".
 */
fun Long.toDurationStringSeparatedByText(context: Context): String {
    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    val hourText = if (hours > 0) "$hours${context.getString(R.string.unit_hour)}" else ""
    return "$hourText$minutes${context.getString(R.string.unit_minute)}"
}

/**
 * Whole hours of a duration in ms: 9,000,000 gives "2".
 */
fun Long.toHourString(): String = TimeUnit.MILLISECONDS.toHours(this).toString()

/**
 * Minutes past the whole hours of a duration in ms, in two digits: 9,000,000 gives "30".
 */
fun Long.toMinuteString(): String = String.format(Locale.US, "%02d", TimeUnit.MILLISECONDS.toMinutes(this) % 60)

/**
 * Whether this time falls between [start] and [end], both inclusive, at the precision of
 * [pattern]: with "yyyy-MM-dd" the whole end day counts. A date that does not parse gives false.
 */
fun Long.isWithinPeriod(start: String, end: String, pattern: String): Boolean {
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return try {
        val now = format.parse(format.format(Date(this))).time
        format.parse(start).time <= now && now <= format.parse(end).time
    } catch (e: ParseException) {
        false
    }
}
