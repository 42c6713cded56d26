/*
 * Turns camera YUV Images into RGB Bitmaps with RenderScript's YUV-to-RGB intrinsic. convert wraps
 * each frame in Nv21Frame along with the previous frame's buffer. It rebuilds the allocations and
 * pixels only when needsNewAllocations sees a change. It then copies the frame bytes in, runs the
 * intrinsic and writes the result into the caller's bitmap. This state is shared between calls,
 * and convert guards it by being synchronized.
 */
package app.yuv

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import java.nio.ByteBuffer

/**
 * Helper class used to convert a YUV [Image] object to an RGB [Bitmap] object.
 */
class YuvToRgbConverter(context: Context) {

    val renderScript = RenderScript.create(context)

    /**
     * Caches the created allocations to avoid recreating
     * allocations every frame.
     */
    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null
    /**
     * Sized to the frame buffer's capacity; it stays empty until the first allocations are built.
     */
    var pixels = ByteArray(0)
    var lastBuffer: ByteBuffer? = null

    val yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))

    @Synchronized
    fun convert(image: Image, output: Bitmap) {
        val imageWrapper = Nv21Frame(image, lastBuffer)
        lastBuffer = imageWrapper.buffer()

        if (needsNewAllocations(image, imageWrapper)) {
            // Old allocations are destroyed before replacement so their RenderScript memory is
            // released.
            inputAllocation?.destroy()
            outputAllocation?.destroy()
            // Create the input allocation with the image's width, height and YUV format.
            Type.Builder(renderScript, Element.U8(renderScript)).run {
                this.setX(image.width)
                this.setY(image.height)
                this.setYuvFormat(imageWrapper.yuvFormat())
                inputAllocation = Allocation.createTyped(
                    renderScript,
                    this.create(),
                    Allocation.USAGE_SCRIPT
                )
            }

            pixels = ByteArray(imageWrapper.buffer().capacity())

            // Create the output allocation with the image's width and height.
            Type.Builder(renderScript, Element.RGBA_8888(renderScript)).run {
                this.setX(image.width)
                this.setY(image.height)
                outputAllocation = Allocation.createTyped(
                    renderScript,
                    this.create(),
                    Allocation.USAGE_SCRIPT
                )
            }
        }

        // get fills all of pixels, so the buffer must have capacity bytes remaining or it throws
        // BufferUnderflowException.
        imageWrapper.buffer().get(pixels)
        inputAllocation!!.copyFrom(pixels)
        inputAllocation!!.copyFrom(pixels)
        yuvToRgb.setInput(inputAllocation)
        yuvToRgb.forEach(outputAllocation)
        outputAllocation!!.copyTo(output)
    }

    /**
     * Returns true when nothing is allocated yet, or when width, height, YUV format or buffer
     * capacity differs from the current input allocation. For example, going from 640x480 to
     * 1280x720 rebuilds.
     */
    fun needsNewAllocations(image: Image, imageWrapper: Nv21Frame) =
        if (inputAllocation != null) {
            inputAllocation!!.type.let { type ->
                !(type.x == image.width && type.y == image.height &&
                type.yuv == imageWrapper.yuvFormat() &&
                pixels.size == imageWrapper.buffer().capacity())
            }
        } else true
}
