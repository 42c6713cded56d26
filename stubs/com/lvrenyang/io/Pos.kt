// Stand-in for the lvrenyang printer IO library: ESC/POS commands written to the bound link.
package com.lvrenyang.io

import java.nio.charset.Charset

class Pos {
    private var io: USBPrinting? = null

    fun bind(io: USBPrinting) {
        this.io = io
    }

    private fun send(vararg bytes: Int) {
        io?.write(ByteArray(bytes.size) { bytes[it].toByte() })
    }

    /** ESC @ */
    fun reset() = send(0x1B, 0x40)

    /** ESC a n: 0 left, 1 center, 2 right. */
    fun setAlignment(align: Int) = send(0x1B, 0x61, align)

    /** ESC E n */
    fun setBold(bold: Int) = send(0x1B, 0x45, bold)

    /**
     * Text in GBK after: ESC a [align], GS ! [width and height times], ESC M [font: 0 normal,
     * 1 small when size is not 0]; x is the left margin in dots (GS L).
     */
    fun writeText(text: String, x: Int, widthTimes: Int, heightTimes: Int, align: Int, fontStyle: Int, size: Int) {
        send(0x1D, 0x4C, x and 0xff, (x shr 8) and 0xff)
        send(0x1B, 0x61, align)
        send(0x1D, 0x21, ((widthTimes and 0x07) shl 4) or (heightTimes and 0x07))
        send(0x1B, 0x4D, if (size == 0) 0 else 1)
        io?.write(text.toByteArray(Charset.forName("GBK")))
    }

    /** LF */
    fun feed() = send(0x0A)

    /** GS V 66 0: feed to the cutter and cut. */
    fun cut() = send(0x1D, 0x56, 0x42, 0x00)
}
