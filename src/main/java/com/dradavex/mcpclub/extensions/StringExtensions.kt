/*
 * Gathers String helpers for substrings, chunked logging, image URLs, comma lists, number
 * formatting, text checks, QR bitmaps, hashing and dialogs. Most are one-step conversions with no
 * shared state. toMCPImageUrl reads the base URL through IMAGE_BASE_URL, and longLogDebug splits
 * output by MAX_LOG_SIZE. toQRCode sends encode failures to logDebug and then returns null.
 * showSimpleTextDialog builds its dialog with toSimpleTextDialog.
 */
package com.dradavex.mcpclub.extensions

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.util.Patterns
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.dialog.SimpleTextDialogFragment
import java.lang.Character.UnicodeBlock.*
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.EnumMap
import java.util.Locale

/**
 * This is a getter, so Configuration.IMAGE_BASE_URL is read on each access rather than once.
 */
private val IMAGE_BASE_URL get() = Configuration.IMAGE_BASE_URL

/**
 * A null receiver gives null through the safe call. Bad indices throw and are caught, so "abc"
 * with 1 and 5 gives null, while 1 alone gives "bc".
 */
fun String?.subStringOrNull(startIndex: Int, endIndex: Int? = null) =
    try {
        if (endIndex == null)
            this?.substring(startIndex)
        else
            this?.substring(startIndex, endIndex)
    } catch (e: Exception) {
        null
    }

fun String.longLogDebug(TAG:String) {
    // The string is logged in 4000-character chunks: 9000 characters log as 0–4000, 4000–8000 and
    // 8000–9000.
    for (start in 0 until length step MAX_LOG_SIZE) {
        val end = Math.min(length, start + MAX_LOG_SIZE)
        Log.d(TAG, substring(start, end))
    }
}

fun String.toMCPImageUrl():String{
    return if(IMAGE_BASE_URL.contains("xml/") && this.contains("/xml")) {
        IMAGE_BASE_URL.replace("/xml/", "") + this // avoid two xml
    } else {
        (IMAGE_BASE_URL + this).replace(Regex("(?<!:)//"), "/")
    }
}

/**
 * Only trailing empties are dropped: "a,,b," gives [a, "", b], and "" gives an empty list.
 */
fun String.commaSeparatedStringToArrayList():ArrayList<String> =
    ArrayList(split(",").dropLastWhile { it.isEmpty() })

/**
 * The reverse of [commaSeparatedStringToArrayList]: [a, b] gives "a,b".
 */
fun arrayListToCommaSeparatedString(list: List<String>): String = list.joinToString(",")

/**
 * Parses this date with [pattern] into ms in the default time zone; throws ParseException when it
 * does not match.
 */
fun String.toMs(pattern: String): Long = SimpleDateFormat(pattern, Locale.getDefault()).parse(this).time

/**
 * "1234567" gives "1,234,567", with the grouping symbol taken from the default locale. Anything
 * that is not a Long throws NumberFormatException.
 */
fun String.addThousandSeparator():String = DecimalFormat("#,###,###").format(this.toLong())

fun Char.isChinese(): Boolean {
    val ub = Character.UnicodeBlock.of(this)
    // CJK punctuation, general punctuation and full-width forms are included, so "，" counts.
    return ub == CJK_UNIFIED_IDEOGRAPHS
            || ub == CJK_COMPATIBILITY_IDEOGRAPHS
            || ub == CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
            || ub == CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
            || ub == CJK_SYMBOLS_AND_PUNCTUATION
            || ub == HALFWIDTH_AND_FULLWIDTH_FORMS
            || ub == GENERAL_PUNCTUATION
}

/**
 * An empty string returns true, because the loop never runs.
 */
fun String.isChinese():Boolean{
    for(character in toCharArray()){
        if(!character.isChinese()){
            return false
        }
    }
    return true
}

fun String.matchEmailFormat():Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * The length check comes first; after it, only letters and digits count. "ab!" with 3 passes the
 * length check but has 2 matches, so it gives false.
 */
fun String.validatePassword(count:Int):Boolean{
    if(this.length < count){
        return false
    }
    var matched = 0
    for(character in this.toCharArray()){
        if(Character.isLetterOrDigit(Character.toLowerCase(character))){
            matched++
        }
    }

    return matched >= count
}

fun String.toQRCode(width:Int,height:Int):Bitmap?{
    val result:BitMatrix
    try {
        val hintsMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        // One module of quiet zone and level Q error correction.
        hintsMap[EncodeHintType.MARGIN] = 1
        //Set Error Correction level
        hintsMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.Q
        result = MultiFormatWriter().encode(this,
            BarcodeFormat.QR_CODE, width, height,hintsMap)
    } catch (e: Exception) {
        // logDebug does nothing, so the failure is dropped silently and the caller only sees null.
        e.logDebug()
        return null
    }

    val w = result.width
    val h = result.height
    val pixels = IntArray(w * h)
    // The bitmap size comes from the matrix and may differ from the requested size. The pixels are
    // row-major, so (x, y) sits at y*w+x.
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            pixels[offset + x] = if (result.get(x, y))
                Color.BLACK else Color.WHITE
        }
    }
    return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
        it.setPixels(pixels, 0, w, 0, 0, w, h)
    }
}

fun String?.isURL():Boolean{
    return this != null && this.isNotEmpty() && (this.startsWith("http://") || this.startsWith("https://"))
}

/**
 * Computes a 64-bit polynomial hash (multiplier 31) of the characters.
 */
fun String.hash():Long{
    // Long arithmetic wraps on overflow without error. An empty string returns the seed.
    var hash = 1125899906842597L
    for(character in this.toCharArray()){
        hash = character.hashCode() + 31 * hash
    }
    return hash
}

fun String.toSimpleTextDialog():DialogFragment{
    return SimpleTextDialogFragment.Builder(0, this)
        .build()
}

fun String.toClubSimpleTextDialog():DialogFragment{
    // This is the same as toSimpleTextDialog, with isClubStyle added to the builder.
    return SimpleTextDialogFragment.Builder(0, this).isClubStyle().build()
}

/**
 * Shows [message] in a simple text dialog tagged with the message itself.
 */
fun FragmentManager.showSimpleTextDialog(message: String) {
    // The message doubles as the fragment tag.
    message.toSimpleTextDialog().show(this, message)
}

/**
 * The value must fit in an Int, so "-5" is true but "3000000000" and " 5" are false.
 */
fun String.isInteger() = this.toIntOrNull() != null
