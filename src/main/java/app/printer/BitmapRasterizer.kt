package app.printer

import android.graphics.Bitmap
import app.bitmap.ImageBinarizer

object BitmapRasterizer {

    /** Scales bitmap to printer width (rounded up to a multiple of 8), converts it to grayscale and binary data and builds the print command bytes. */
    fun toPrintBytes(mBitmap: Bitmap, width: Int, height: Int): ByteArray {
        var width = width
        width = (width + 7) / 8 * 8
        var scaledHeight = mBitmap.height * width / mBitmap.width
        scaledHeight = (scaledHeight + 7) / 8 * 8
        var temp: Bitmap = mBitmap

        if (temp.width != width) {
            temp = ImageBinarizer.scaleBitmap(temp, width, scaledHeight)
        }

        val grayscale = GrayscaleConverter.toGrayscale(temp)
        val binaryData = ImageBinarizer.toBinary(grayscale)
        return ImageBinarizer.buildCommands(binaryData, width, height)
    }
}
