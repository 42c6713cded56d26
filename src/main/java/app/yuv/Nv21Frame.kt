package app.yuv

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

/**
 * A YUV_420_888 camera frame packed into one NV21 buffer (the luma rows, then V and U
 * interleaved), the layout the YUV-to-RGB script reads. Any row or pixel stride of the planes is
 * allowed. [reuse] is filled again when it is large enough, so frames of one size share a buffer.
 */
class Nv21Frame(image: Image, reuse: ByteBuffer?) {
    private val data: ByteBuffer

    init {
        val width = image.width
        val height = image.height
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        val size = width * height + 2 * chromaWidth * chromaHeight
        data = if (reuse != null && reuse.capacity() == size) reuse.apply { clear() } else ByteBuffer.allocateDirect(size)
        val (y, u, v) = image.planes
        for (row in 0 until height) {
            for (col in 0 until width) {
                data.put(y.buffer.get(row * y.rowStride + col * y.pixelStride))
            }
        }
        for (row in 0 until chromaHeight) {
            for (col in 0 until chromaWidth) {
                data.put(v.buffer.get(row * v.rowStride + col * v.pixelStride))
                data.put(u.buffer.get(row * u.rowStride + col * u.pixelStride))
            }
        }
        data.rewind()
    }

    fun buffer(): ByteBuffer = data

    fun yuvFormat(): Int = ImageFormat.NV21
}
