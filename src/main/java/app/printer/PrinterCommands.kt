package app.printer

/**
 * The ESC/POS commands the print builders send. Each command is one shared array: callers set the
 * parameter byte in place (for example alignCommand[2]) and then send the array, so the array
 * keeps the value set last. The function forms return the same arrays.
 */
object PrinterCommands {
    /** ESC @: initialize the printer. */
    val initCommand = byteArrayOf(0x1B, 0x40)

    /**
     * LF then ESC @, sent after a text block: the block's line is printed and fed first, since
     * ESC @ drops a line not yet printed, then alignment and bold are reset.
     */
    val resetCommand = byteArrayOf(0x0A, 0x1B, 0x40)

    /** ESC a n: 0 left, 1 center, 2 right. */
    val alignCommand = byteArrayOf(0x1B, 0x61, 0x00)

    /** ESC E n: bold off (0) or on (1). */
    val boldCommand = byteArrayOf(0x1B, 0x45, 0x00)

    /** GS ! n: character size, width times in the high nibble, height times in the low. */
    val sizeCommand = byteArrayOf(0x1D, 0x21, 0x00)

    /** ESC J n: print the buffer and feed n dots. */
    val doneCommand = byteArrayOf(0x1B, 0x4A, 0x00)

    /** GS V 66 0: feed to the cutter and cut. */
    val cutCommand = byteArrayOf(0x1D, 0x56, 0x42, 0x00)

    /** ESC 7 n1 n2 n3: heating dots, heating time (index 3, the print density) and interval. */
    private val densityCommand = byteArrayOf(0x1B, 0x37, 0x07, 0x50, 0x02)

    /** LF: print and feed one line. */
    private val lineFeedCommand = byteArrayOf(0x0A)

    /** GS ! n: character size of a text block. */
    private val prefix = byteArrayOf(0x1D, 0x21, 0x00)

    /** ESC t n: code page of a text block. */
    private val widthCommand = byteArrayOf(0x1B, 0x74, 0x00)

    /** ESC M n: character font of a text block. */
    private val heightCommand = byteArrayOf(0x1B, 0x4D, 0x00)

    /** FS &: double-byte (GBK) character mode, used with code page 0. */
    private val hriOffCommand = byteArrayOf(0x1C, 0x26)

    /** FS .: single-byte mode, so the ESC t code page applies. */
    private val hriOnCommand = byteArrayOf(0x1C, 0x2E)

    fun initCommand() = initCommand
    fun alignCommand() = alignCommand
    fun boldCommand() = boldCommand
    fun sizeCommand() = sizeCommand
    fun cutCommand() = cutCommand
    fun buildCutCommand() = cutCommand
    fun densityCommand() = densityCommand
    fun lineFeedCommand() = lineFeedCommand
    fun prefix() = prefix
    fun widthCommand() = widthCommand
    fun heightCommand() = heightCommand
    fun hriOffCommand() = hriOffCommand
    fun hriOnCommand() = hriOnCommand
}
