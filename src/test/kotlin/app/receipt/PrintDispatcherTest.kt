package app.receipt

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.printer.model.PrintModel
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintType
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.printer.StandInPrinter

/**
 * Receipts of universal (ESC/POS) printers go from PrintDispatcher through PrinterConnectionManager's LAN
 * link to the printer: as text commands, or rendered as views into a raster image.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintDispatcherTest {
    private lateinit var printer: StandInPrinter
    private val ip = "127.0.0.1"

    @Before
    fun setUp() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
        PrinterConnectionManager.connectLan(ip)
        val end = System.currentTimeMillis() + 10_000
        while (!PrinterConnectionManager.isConnected(ip, "universal") && System.currentTimeMillis() < end) Thread.sleep(20)
        // The connection count in the message shows whether any socket reached the printer when
        // the link is not up.
        assertTrue("connections: ${printer.connectionCount}", PrinterConnectionManager.isConnected(ip, "universal"))
    }

    @After
    fun tearDown() {
        PrinterConnectionManager.disconnect(ip)
        printer.stop()
        System.clearProperty("printer.lan.port")
    }

    /**
     * toByte keeps the low eight bits, so values from 128 up, such as 384 % 256, become the same
     * negative byte the printer receives.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** GS ! 0, ESC t 0, FS & (GBK), ESC M 0, then the text. */
    private fun text(s: String) = bytes(0x1D, 0x21, 0x00, 0x1B, 0x74, 0x00, 0x1C, 0x26, 0x1B, 0x4D, 0x00) + s.toByteArray()

    @Test
    fun textModeSendsEscPosCommandsForEachBlock() {
        val models = listOf(
            PrintModel(content = "Hello", align = "center", bold = true),
            PrintModel(
                type = CommonPrintType.Tests,
                models = listOf(PrintModel(content = "Cola"), PrintModel(content = "2.50", align = "right")),
            ),
            PrintModel(type = CommonPrintType.Cut),
        )

        PrintDispatcher.printModels(models, ip, "universal")

        // One reset starts the job. Each block then sets alignment (1 for center, 0 for default, 2
        // for right, as in the models), size and bold before its text. Row cells follow each
        // other, with one line feed after the row, and the cut model adds four bytes with no feed.
        val expected = bytes(0x1B, 0x40) +
            bytes(0x1B, 0x61, 1, 0x1D, 0x21, 0, 0x1B, 0x45, 1) + text("Hello") + bytes(0x0A) +
            bytes(0x1B, 0x61, 0, 0x1D, 0x21, 0, 0x1B, 0x45, 0) + text("Cola") +
            bytes(0x1B, 0x61, 2, 0x1D, 0x21, 0, 0x1B, 0x45, 0) + text("2.50") + bytes(0x0A) +
            bytes(0x1D, 0x56, 0x42, 0x00)
        assertArrayEquals(expected, printer.awaitBytes(expected.size))
    }

    @Test
    fun printTextSendsInitAlignmentBoldTextThenFeedsBeforeTheReset() {
        PrintDispatcher.printText("Total", "tr", 1, 1, "right", true, ip, "universal", "58", 1, 0)

        // The prefix is written out here because its GS !, ESC t and FS values differ from the
        // text() helper. The line feed comes before the final reset.
        val expected = bytes(0x1B, 0x40, 0x1B, 0x61, 2, 0x1B, 0x45, 1) +
            bytes(0x1D, 0x21, 0x11, 0x1B, 0x74, 61, 0x1C, 0x2E, 0x1B, 0x4D, 0) + "Total".toByteArray() +
            bytes(0x0A, 0x1B, 0x40)
        assertArrayEquals(expected, printer.awaitBytes(expected.size))
    }

    @Test
    fun aQrCodeStoresTheByteLengthOfItsData() {
        PrintDispatcher.printModels(listOf(PrintModel(type = CommonPrintType.QRCode, content = "桌 7")), ip, "universal")

        // The length counts encoded bytes, not characters. The CJK character takes two GBK bytes,
        // so the three characters give 4 bytes and the stored low byte is 4 + 3 = 7.
        val data = "桌 7".toByteArray(charset("GBK"))
        val expected = bytes(0x1B, 0x40, 0x1B, 0x61, 0, 0x1D, 0x21, 0, 0x1B, 0x45, 0) +
            bytes(0x1D, 0x28, 0x6B, data.size + 3, 0, 0x31, 0x50, 0x30) + data + bytes(0x0A)
        assertArrayEquals(expected, printer.awaitBytes(expected.size))
    }

    @Test
    fun bitmapModeRendersTheReceiptAsRasterStripsOfThePaperWidth() {
        val models = listOf(
            PrintModel(content = "Kiosk 7", align = "center", bold = true),
            PrintModel(content = "---------------------"),
            PrintModel(
                type = CommonPrintType.Tests,
                models = listOf(PrintModel(content = "Margherita"), PrintModel(content = "9.00", align = "right")),
            ),
            PrintModel(type = CommonPrintType.Cut),
        )

        PrintDispatcher.printModels(models, ip, "universal", paperSize = 0, printMode = "bitmap", printerResolution = "203dpi")

        val received = printer.awaitBytes(1000)
        // Three opening bytes come first, then the first strip's five-byte header, which holds the
        // width 384 low byte first as 128 and 1.
        assertArrayEquals(bytes(0x1B, 0x33, 0x00, 0x1B, 0x2A, 33, 384 % 256, 384 / 256), received.copyOf(8))
        // Each strip is a five-byte header, 384 columns of three bytes and one trailing byte, 1158
        // bytes in all.
        val stripLength = 5 + 384 * 3 + 1
        val strips = (received.size - 3 - 4) / stripLength
        // The stream must be exactly the prefix, whole strips and four closing bytes. For example,
        // two strips make 3 + 2316 + 4 = 2323 bytes.
        assertEquals(3 + strips * stripLength + 4, received.size)
        assertTrue("receipt is taller than one strip", strips > 1)
        // The counted range includes each strip header, whose five bytes are all nonzero. Those
        // headers alone supply five of the 50 per strip.
        val dots = received.copyOfRange(3, received.size - 4).count { it.toInt() != 0 }
        assertTrue("rendered text leaves dots on the paper", dots > strips * 50)
        assertArrayEquals(bytes(0x1D, 0x56, 0x42, 0x00), received.copyOfRange(received.size - 4, received.size))
    }

    @Test
    fun bitmapTableColumnsAreSizedByTheirShownText() {
        fun table(vararg cells: String) = listOf(PrintModel(type = CommonPrintType.Tests, models = cells.map { PrintModel(content = it) }))
        PrintDispatcher.printModels(table("Cola", "2", "2.50"), ip, "universal", printMode = "bitmap")
        val plain = printer.awaitBytes(1000)
        // Clearing drops the first receipt, so the second capture starts empty and can be compared
        // with the first as a whole.
        printer.clear()
        PrintDispatcher.printModels(table("`a_t`Cola`a_t`", "2", "2.50"), ip, "universal", printMode = "bitmap")

        // Equal bytes mean the `a_t` markers around Cola change nothing in the rendered table.
        assertArrayEquals(plain, printer.awaitBytes(1000))
    }

    @Test
    fun aDroppedLanLinkIsRebuiltAndTheDataSentAgain() {
        PrintDispatcher.writeBytes("first\n".toByteArray(), ip)
        printer.awaitBytes(6)
        printer.dropConnections()
        Thread.sleep(200)

        var tries = 0
        // Makes at most ten writes, 100 ms apart, until the printer has seen a second connection.
        while (printer.connectionCount < 2 && tries++ < 10) {
            PrintDispatcher.writeBytes("again\n".toByteArray(), ip)
            Thread.sleep(100)
        }

        // Exactly two means the link was rebuilt once, not reopened for every retry.
        assertEquals(2, printer.connectionCount)
        // The capture spans both connections, 6 bytes from the first write and at least 6 from the
        // retries, and must end with a retried line.
        assertTrue(String(printer.awaitBytes(12)).endsWith("again\n"))
    }
}
