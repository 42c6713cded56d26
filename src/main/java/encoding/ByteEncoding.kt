package encoding

import java.nio.charset.Charset

/**
 * Text to printer bytes in a named charset, and bytes to readable text for the logs.
 */
object ByteEncoding {
    @JvmStatic
    fun stringToBytes(value: String, charset: String): ByteArray = value.toByteArray(Charset.forName(charset))

    /** Hex pairs separated by spaces, e.g. "43 4C 53 0D 0A". */
    @JvmStatic
    fun bytesToString(bytes: ByteArray): String = bytes.joinToString(" ") { "%02X".format(it.toInt() and 0xff) }
}
