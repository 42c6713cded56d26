/*
 * Stand-in for the WeChat QR code detector (a native OpenCV module that is not served). It finds
 * and decodes one QR code in an RGBA frame with ZXing instead, or reports nothing found; the
 * corner points of a found code are handed back as a Mat, as the detector does.
 */
package com.example.wechatqrcodenative

import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point

class WeChatQRCode {

    /** The texts of the codes found in [img] (RGBA); [points] gets each code's corners. */
    fun detectAndDecode(img: Mat, points: MutableList<Mat>): List<String> {
        val width = img.cols()
        val height = img.rows()
        val channels = img.channels()
        val pixels = ByteArray(width * height * channels)
        img.get(0, 0, pixels)
        val luminance = ByteArray(width * height) { i ->
            val p = i * channels
            val r = pixels[p].toInt() and 0xff
            val g = pixels[(p + 1).coerceAtMost(pixels.size - 1)].toInt() and 0xff
            val b = pixels[(p + 2).coerceAtMost(pixels.size - 1)].toInt() and 0xff
            ((r * 299 + g * 587 + b * 114) / 1000).toByte()
        }
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        return try {
            val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)))
            points += MatOfPoint2f(*result.resultPoints.map { Point(it.x.toDouble(), it.y.toDouble()) }.toTypedArray())
            listOf(result.text)
        } catch (e: NotFoundException) {
            emptyList()
        } catch (e: ChecksumException) {
            emptyList()
        } catch (e: FormatException) {
            emptyList()
        }
    }
}
