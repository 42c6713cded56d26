/*
 * Checks the ESC/POS bytes EscPosBitmapEncoder produces for a 2×30 bitmap with three black pixels:
 * the rows split into a full 24-row strip and a 6-row strip, each sent as its own image line.
 */
package printer

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EscPosBitmapEncoderTest {

    @Test
    fun encodesEachColumnOfA24DotStripAsThreeBytesTopPixelInBit7AndPrintsThePartialLastStrip() {
        val bitmap = Bitmap.createBitmap(2, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        bitmap.setPixel(0, 0, Color.BLACK)
        bitmap.setPixel(1, 23, Color.BLACK)
        // the bottom row: the second strip's sixth row, whose rows past the image are white
        bitmap.setPixel(1, 29, Color.BLACK)

        // Masking to 0..255 is needed because Kotlin bytes are signed, so 0x80 would otherwise
        // read as -128.
        val bytes = EscPosBitmapEncoder.toEscPosBytes(bitmap).map { it.toInt() and 0xff }

        val strip = listOf(27, '*'.code, 33, 2, 0)
        // Each column takes three bytes, top pixel first. (0,0) sets bit 7 of column 0's first
        // byte (0x80), and (1,23) sets bit 0 of column 1's third byte (0x01). (1,29) is row 5 of
        // the second strip, so it sets bit 2 of column 1's first byte (0x04).
        val expected = listOf(27, '3'.code, 0) + strip + listOf(0x80, 0, 0, 0, 0, 0x01, '\n'.code) +
            strip + listOf(0, 0, 0, 0x04, 0, 0, '\n'.code)
        assertEquals(expected, bytes)
    }
}
