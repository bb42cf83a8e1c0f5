/*
 * Builds a time-bound token from a password. It appends the current UTC time to the minute,
 * prefixes the length of the result, hashes that with SHA-256 and returns the digest as Base64
 * with + and / swapped for - and _. For the same password, calls within one minute give the same
 * token. If hashing or encoding fails, it returns an empty string.
 */
package com.dradavex.mcpclub.api

import android.util.Base64

import com.dradavex.mcpclub.extensions.logDebug

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object MCLTokenGenerator {
    fun getToken(password: String): String {
        var pw = appendCurrentTime(password)
        // The timestamp suffix is 18 characters, so a 6-character password gives a 24-character
        // string and the prefix "24".
        pw = "${pw.length}$pw"
        val hashedByteArray: ByteArray
        try {
            hashedByteArray = passwordToHashedByteArray(pw)
        }catch (e: NoSuchAlgorithmException){
            e.logDebug()
            return ""
        }catch (e: UnsupportedEncodingException){
            e.logDebug()
            return ""
        }
        // Base64.DEFAULT keeps padding and adds a trailing newline. Only + and /
        // are swapped below.
        val base64Token = byteArrayToBase64(hashedByteArray)
        return base64Token.replace("+","-").replace("/","_")
    }
    private fun appendCurrentTime(password: String): String{
        //Need to get the UTC time in -yyyy~MM!dd@HH$mm^ format
        val epochMilli = System.currentTimeMillis()
        val date = Date()
        date.time = epochMilli
        val dateFormat = SimpleDateFormat("-yyyy~MM!dd@HH\$mm^")
        val timeZone = TimeZone.getTimeZone("GMT") //UTC same as GMT
        dateFormat.timeZone = timeZone
        return password + dateFormat.format(date)
    }
    private fun passwordToHashedByteArray(string: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(string.toByteArray(Charset.forName("UTF-8")))
    private fun byteArrayToBase64(byteArray: ByteArray): String = Base64.encodeToString(byteArray, Base64.DEFAULT)
}
