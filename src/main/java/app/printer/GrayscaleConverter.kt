package app.printer

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Turns a bitmap into shades of grey (luminance 0.299 R + 0.587 G + 0.114 B in every channel);
 * transparent pixels count as white paper.
 */
object GrayscaleConverter {
    fun toGrayscale(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val p = pixels[i]
            val gray = if (Color.alpha(p) < 128) 255
            else (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
            pixels[i] = Color.rgb(gray, gray, gray)
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }
}
