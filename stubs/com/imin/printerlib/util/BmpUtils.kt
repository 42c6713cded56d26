// Stand-in for the iMin printer SDK's bitmap helper: 1 for a dark pixel, 0 for a light one.
package com.imin.printerlib.util

import android.graphics.Color

object BmpUtils {
    @JvmStatic
    fun getPixelBlackWhiteValue(pixel: Int): Int {
        val gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
        return if (Color.alpha(pixel) > 127 && gray < 128) 1 else 0
    }
}
