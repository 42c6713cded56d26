/*
 * A CameraX analyzer that looks for QR codes in each frame and reports what it finds. Each frame
 * is converted from YUV to an RGBA bitmap and rotated by 90 degrees. It is then copied into an
 * OpenCV Mat and passed to WeChatQRCode. The decoded texts and their bounding rectangles are
 * passed to the listener.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc
import app.yuv.YuvToRgbConverter
import x5.PhotoRotationUtils

class QRCodeAnalyzer(
    private val context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val listener: (Int, Int, List<String>, List<Rect>) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * When codes are found, the frame is not closed here and this field still refers to it.
     * CameraX delivers no further frames until it is closed.
     */
    var lastImage: ImageProxy? = null

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(image: ImageProxy) {
        lastImage = image

        // Convert image to bitmap
        val converter = YuvToRgbConverter(context)
        val outputBitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        image.image?.let { converter.convert(it, outputBitmap) }

        // Rotate bitmap by 90 degrees
        val rotatedBitmap = PhotoRotationUtils.adjustPhotoRotation(outputBitmap, 90)

        // Convert bitmap to Mat
        val matFrame = Mat(image.width, image.height, CvType.CV_8UC4)
        Utils.bitmapToMat(rotatedBitmap, matFrame)

        // Decode QR code
        val mats = ArrayList<Mat>()
        val qrCodeResults = weChatQRCode.detectAndDecode(matFrame, mats)

        val matColorArray = mats.map {
            Imgproc.boundingRect(it)
        }

        // Return result through callback
        if (qrCodeResults.isNotEmpty()) {
            listener(matFrame.cols(), matFrame.rows(), qrCodeResults, matColorArray)
        } else {
            image.close()
        }
        // These native Mats are released on every frame so that their memory is not left to the
        // garbage collector.
        matFrame.release()
        mats.forEach { it.release() }
    }
}
