package x5

import android.graphics.Bitmap
import android.graphics.Matrix

/** Turns camera frames upright before they are decoded. */
object PhotoRotationUtils {

    /** A copy of [bitmap] turned clockwise by [degrees]; a 640x480 frame turned by 90 is 480x640. */
    fun adjustPhotoRotation(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
