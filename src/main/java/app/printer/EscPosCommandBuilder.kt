/*
 * Builds raw printer command byte arrays for QR data, barcodes and print density. The QR builder
 * writes its own header bytes directly. The barcode and density builders write parameter bytes
 * into arrays returned by PrinterCommands and then join them with ImageBinarizer.concat.
 * Out-of-range inputs make the barcode and density builders return null.
 */
package app.printer

import app.bitmap.ImageBinarizer
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object EscPosCommandBuilder {

    /** Builds a QR code store-data command (GS ( k) for the given data. */
    fun buildQrCommand(qrModel: Int, qrData: String, charset: Charset): ByteArray {
        // The length also counts the three bytes that follow pH in the header, so 300 data bytes
        // give 303, split into pL = 47 and pH = 1.
        var store_len = qrData.toByteArray(charset).size + 3
        val store_pL = (store_len % 256).toByte()
        val store_pH = (store_len / 256).toByte()
        val modelCmd = byteArrayOf(
            0x1D,  //29
            0x28,  //40
            0x6B,  //107
            store_pL,
            store_pH,
            0x31,
            0x50,
            0x30
        )
        val endCmd = byteArrayOf()
        val buffer: MutableList<Byte?> = ArrayList()
        val multipModelCmd = byteArrayOf()
        buffer.addAll(multipModelCmd.toList())
        buffer.addAll(modelCmd.toList())
        buffer.addAll(multipModelCmd.toList())
        buffer.addAll(endCmd.toList())
        val data1 = qrData.toByteArray(charset)
        buffer.addAll(data1.toList())
        buffer.addAll(endCmd.toList())
        val bytes = ByteArray(buffer.size)
        for (i in bytes.indices) {
            bytes[i] = buffer[i]!!
        }
        return bytes
    }

    /** Builds a barcode print command. */
    fun buildBarcodeCommand(
        barcodeStr: String?, encoding: String?, codebar: Int,
        width: Int, height: Int, position: Int
    ): ByteArray? {
        // codebar must fit in one unsigned byte, and a null or empty string yields null.
        if ((codebar < 0) || (codebar > 0xff) || barcodeStr == null || barcodeStr == "") return null
        if (barcodeStr.isEmpty()) return null
        val result: ByteArray?

        val data1: ByteArray?
        try {
            // encoding must not be null, or the !! throws.
            data1 = barcodeStr.toByteArray(charset(encoding!!))
        } catch (e: UnsupportedEncodingException) {
            return null
        }

        // width and height index these four-entry arrays, so only 0 to 3 are accepted; other
        // values throw an index exception. Width 2 and height 1 give 0x20 + 1 = 0x21.
        val barcode_save = byteArrayOf(0x00, 0x10, 0x20, 0x30)
        val barcode_code_save = byteArrayOf(0, 1, 2, 3)
        PrinterCommands.prefix()[2] = (barcode_save[width] + barcode_code_save[height]).toByte()
        PrinterCommands.widthCommand()[2] = codebar.toByte()
        PrinterCommands.heightCommand()[2] = position.toByte()
        // A codebar of 0 selects the HRI-off command, and any other value selects HRI-on.
        if (codebar == 0) {
            result = ImageBinarizer.concat(arrayOf(
                PrinterCommands.prefix(), PrinterCommands.widthCommand(), PrinterCommands.hriOffCommand(),
                PrinterCommands.heightCommand(), data1!!
            ))
        } else {
            result = ImageBinarizer.concat(arrayOf(
                PrinterCommands.prefix(), PrinterCommands.widthCommand(), PrinterCommands.hriOnCommand(),
                PrinterCommands.heightCommand(), data1!!
            ))
        }
        return result
    }

    /** Builds a density setting command. */
    fun buildDensityCommand(density: Int): ByteArray? {
        // Density outside 0 to 255 returns null; otherwise it is written at index 3.
        if ((density > 0xff) || (density < 0)) return null
        PrinterCommands.densityCommand()[3] = density.toByte()
        return ImageBinarizer.concat(arrayOf(PrinterCommands.densityCommand()))
    }
}
