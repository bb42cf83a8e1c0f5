package com.dradavex.mcpclub.camera

import android.content.Context
import android.graphics.Bitmap

/**
 * Turns a camera preview frame (NV21: a full-size Y plane, then V/U pairs for each 2x2 block) into
 * an ARGB bitmap of the same size, with the BT.601 video-range formulas. The pixel buffer is kept
 * between frames of the same size.
 */
class NV21ToBitmap(context: Context) {

    private var pixels = IntArray(0)

    fun nv21ToBitmap(nv21: ByteArray, width: Int, height: Int): Bitmap {
        if (pixels.size != width * height) pixels = IntArray(width * height)
        val frameSize = width * height
        for (row in 0 until height) {
            // Each chroma row serves two pixel rows: with width 640, rows 4 and 5 both read the
            // pairs at frameSize + 1280.
            val uvRow = frameSize + (row shr 1) * width
            for (col in 0 until width) {
                // Luma below 16 is treated as black; 1192 is the scale in units of 1/1024, so Y =
                // 235 gives 219 * 1192 = 261048, which becomes 254.
                val y = maxOf((nv21[row * width + col].toInt() and 0xff) - 16, 0) * 1192
                // Clearing the low bit makes neighbouring columns share a pair, V first and U
                // second.
                val uvIndex = uvRow + (col and 1.inv())
                val v = (nv21[uvIndex].toInt() and 0xff) - 128
                val u = (nv21[uvIndex + 1].toInt() and 0xff) - 128
                // 262143 is 2^18 - 1, so after shr 10 each channel stays in 0..255.
                val r = (y + 1634 * v).coerceIn(0, 262143) shr 10
                val g = (y - 833 * v - 400 * u).coerceIn(0, 262143) shr 10
                val b = (y + 2066 * u).coerceIn(0, 262143) shr 10
                pixels[row * width + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
