package printer

import android.graphics.Bitmap
import kotlin.math.ceil

object EscPosBitmapEncoder {
    @JvmStatic
    fun toEscPosBytes(bitmap: Bitmap): List<Byte> {
        val esc: Byte = 27
        val binaryData = mutableListOf<Byte>()
        try {
            // ESC 3 0: set line spacing to 0 dots
            binaryData.addAll(listOf(esc, '3'.code.toByte(), 0.toByte()))

            // Process image in 24-pixel tall strips; rows past the bottom of the last one are white
            for (y in 0 until ceil(bitmap.height / 24f).toInt()) {
                // Command: ESC * 33 (24-dot double density) nL nH
                binaryData.addAll(
                    listOf(esc, '*'.code.toByte(), 33.toByte(), (bitmap.width % 256).toByte(), (bitmap.width / 256).toByte())
                )

                for (x in 0 until bitmap.width) {
                    for (k in 0..2) { // Process 3 segments of 8 pixels each
                        var slice = 0
                        for (b in 0..7) {
                            // Row = strip*24 + segment*8 + bit, e.g. strip 1, segment 2, bit 0 is
                            // row 40. The top pixel of each segment lands in bit 7.
                            val pixel = isDarkPixel(x, y * 24 + k * 8 + b, bitmap)
                            slice = (slice shl 1) or pixel.toInt()
                        }
                        // Three bytes per column, so 384 dots give 1152 bytes per strip.
                        binaryData.add(slice.toByte())
                    }
                }
                binaryData.add('\n'.code.toByte()) // New line
            }
        } catch (ex: Exception) {
            // On failure the bytes built so far are returned.
            ex.printStackTrace()
        }
        return binaryData
    }

    @JvmStatic
    fun isDarkPixel(x: Int, y: Int, bitmap: Bitmap): Byte {
        if (x < bitmap.width && y < bitmap.height) {
            val pixel = bitmap.getPixel(x, y)
            // Alpha is ignored, so transparent black counts as dark.
            val r = (pixel shr 16) and 0xff
            val g = (pixel shr 8) and 0xff
            val b = pixel and 0xff
            if (luminance(r, g, b) < 128) return 1.toByte()
        }
        return 0.toByte()
    }

    fun luminance(r: Int, g: Int, b: Int): Int {
        // Result stays in 0..255; below 128 prints black.
        return (0.299 * r + 0.587 * g + 0.114 * b).toInt()
    }
}
