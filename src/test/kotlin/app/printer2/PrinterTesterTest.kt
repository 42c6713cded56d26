/*
 * Runs the print-test ticket end to end against a StandInPrinter on the loopback address. setUp
 * starts the printer and publishes its port. The test connects the saved printer through
 * ReceiptPrinter.dispatchAsync, waits for PrinterConnectionManager to report the link, prints with
 * PrinterTester and checks the captured bytes. tearDown then disconnects and stops the printer.
 */
package app.printer2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.receipt.PrinterConnectionManager
import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.printer.StandInPrinter
import java.util.Locale

/**
 * A saved LAN receipt printer is connected by dispatchAsync, and the test ticket is printed on it:
 * title, rows, the sample dishes, then feed and cut.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrinterTesterTest {
    private lateinit var printer: StandInPrinter
    /**
     * The sn serves both as the LAN address and as the key given to isConnected and disconnect.
     */
    private val lan = PrinterEntity(
        sn = "127.0.0.1", name = "Kitchen", printer_type = "lan", printer_brand = "universal",
        printer_command_type = "universal_receipt", printer_mode = "text",
    )

    @Before
    fun setUp() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        printer = StandInPrinter.start()
        // System properties are global to the JVM, so tearDown clears this one again.
        System.setProperty("printer.lan.port", printer.port.toString())
    }

    @After
    fun tearDown() {
        PrinterConnectionManager.disconnect(lan.sn)
        printer.stop()
        System.clearProperty("printer.lan.port")
    }

    @Test
    fun testTicketIsPrintedOnTheSavedLanPrinter() {
        runBlocking { ReceiptPrinter.dispatchAsync(listOf(lan)) {} }
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to ten seconds. On timeout the loop ends quietly, and the byte
        // checks below fail instead.
        while (!PrinterConnectionManager.isConnected(lan.sn, "universal") && System.currentTimeMillis() < end) Thread.sleep(20)

        runBlocking { PrinterTester.printTestReceipt(Locale.ENGLISH, lan.sn, lan) }

        val bytes = printer.awaitBytes(500)
        // ISO-8859-1 maps each byte to exactly one char, so control bytes survive and the contains
        // checks see the raw command stream.
        val text = String(bytes, Charsets.ISO_8859_1)
        // The title is printed double width (GS ! 0x10) and centered (ESC a 1).
        assertTrue(text.contains("\u001Ba\u0001\u001D!\u0010\u001Bt\u0000\u001C&\u001BM\u0000Print test"))
        assertTrue(text.contains("Print table:12C"))
        assertTrue(text.contains("Coffee(Large)"))
        assertTrue(text.contains("Croissant"))
        assertTrue(text.contains("   Hot"))
        assertTrue(text, text.contains("   Print total amount"))
        // Splitting on the label gives one more piece than it has occurrences, so the order time
        // must appear exactly once.
        assertEquals(1, text.split("Print order time").size - 1)
        // The ticket must end with exactly these seven bytes.
        assertArrayEquals(
            byteArrayOf(0x1B, 0x4A, 0x30, 0x1D, 0x56, 0x42, 0x00),
            bytes.copyOfRange(bytes.size - 7, bytes.size),
        )
    }
}
