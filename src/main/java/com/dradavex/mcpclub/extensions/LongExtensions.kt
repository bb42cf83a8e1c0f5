package com.dradavex.mcpclub.extensions

fun Long.lastDigits(numberOfDigits: Int): Int {
    try {
        val timeString = this.toString()
        if (timeString.length > numberOfDigits) {
            // The end index drops the final digit: 1234567 with 4 digits yields "456", which is
            // 456.
            val substring = timeString.substring(timeString.length - numberOfDigits, timeString.length - 1)
            return substring.toInt()
        }
    }catch(e:Exception){}
    // When the value is no longer than numberOfDigits or parsing fails, the whole value is
    // truncated to Int.
    return this.toInt()
}
