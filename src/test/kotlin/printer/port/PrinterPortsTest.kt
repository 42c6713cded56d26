package printer.port

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.AppContext
import app.receipt.PrinterConnectionManager
import app.receipt.PrintDispatcher
import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.usb_printer.TagPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.printer.StandInPrinter
import testing.field
import testing.readFully

/**
 * The printer links the app opens: a TSPL label printer on the LAN (TagPrinter over the
 * posprinter port) and a Bluetooth SPP receipt printer (PrinterConnectionManager over BluetoothPort);
 * what the app sends arrives in order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrinterPortsTest {
    private lateinit var printer: StandInPrinter
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Utils.init(context as Application)
        printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
    }

    @After
    fun tearDown() {
        printer.stop()
        System.clearProperty("printer.lan.port")
    }

    private fun waitFor(condition: () -> Boolean) {
        // A ten-second cap; the loop stops early once the condition holds, and the final assert
        // fails if it never did.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /**
     * The connections map is private and read through the reflection helper; the !! fails if there
     * is no link under the key.
     */
    private fun connection(key: String): Any = PrinterConnectionManager.field<Map<String, Any>>("connections")[key]!!

    @Test
    fun labelPrinterOnTheLanGetsTsplCommands() {
        TagPrinter.connect(context, 3, "127.0.0.1")
        waitFor { TagPrinter.tagPrinterStatus.value == 1 }

        TagPrinter.printText("#1001", "Tea", "big", "5.50", "Pickup", 0L, 0)

        val label = String(printer.awaitBytes(200))
        // The label opens with its TSPL setup: size, gap, direction, offset, density and
        // reference, then CLS to clear the buffer, each ending in CRLF.
        val header = "SIZE 50.0 mm,30.0 mm\r\nGAP 2.0 mm,0.0 mm\r\nDIRECTION 0,0\r\nOFFSET 5.0\r\nDENSITY 1\r\n" +
            "REFERENCE 0,0\r\nCLS\r\n"
        assertTrue(label, label.startsWith(header))
        val lines = label.removePrefix(header).split("\r\n")
        // TSPL TEXT gives x, y, font, rotation, then the x and y multipliers; the order number and
        // Pickup share one line, 18 spaces apart.
        assertEquals("TEXT 22,40,\"TSS24.BF2\",0,1,2,\"#1001" + " ".repeat(18) + "Pickup\"", lines[0])
        assertEquals("TEXT 22,96,\"TSS24.BF2\",0,1,2,\"Tea\"", lines[1])
        // Rows move down the label at y 40, 96, 152 and 184; the first two rows are double height
        // and the last two normal.
        assertEquals("TEXT 22,152,\"TSS24.BF2\",0,1,1,\"big\"", lines[2])
        // Only the start of the price line is checked; the rest of it is not fixed here.
        assertTrue(lines[3], lines[3].startsWith("TEXT 22,184,\"TSS24.BF2\",0,1,1,\"5.50 "))
        // PRINT 1 ends in CRLF, which leaves an empty last piece after the split.
        assertEquals(listOf("PRINT 1", ""), lines.drop(4))
    }

    @Test
    fun bluetoothReceiptPrinterGetsTheBytesOverRfcomm() {
        val device = connectedBluetoothPrinter("00:11:22:33:AA:BB")

        // ESC @ initialises the printer, followed by "Hi" and a line feed.
        PrintDispatcher.writeBytes(byteArrayOf(0x1B, 0x40, 'H'.code.toByte(), 'i'.code.toByte(), 0x0A), device.address)

        val socket = connection(device.address).field<BluetoothPort>("port").socket
        // Reading exactly five bytes from the shadow socket's output shows they arrived unchanged
        // and in order.
        assertEquals(listOf(0x1B, 0x40, 'H'.code, 'i'.code, 0x0A), shadowOf(socket).outputStreamSink.readFully(5).map { it.toInt() })
        PrinterConnectionManager.disconnect(device.address)
    }

    @Test
    fun anotherBluetoothDeviceDisconnectingLeavesThePrinterLinkUp() {
        val device = connectedBluetoothPrinter("00:11:22:33:AA:BC")

        val phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11")
        // The disconnect broadcast names a different device, not the printer.
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone))
        shadowOf(Looper.getMainLooper()).idle()
        // Running the looper delivers the broadcast, and waiting on an empty task on each executor
        // lets any work queued ahead of it run before the check.
        AppContext.callbackExecutor.submit {}.get()
        AppContext.workExecutor.submit {}.get()

        // The printer's link is still up after another device dropped.
        assertTrue(PrinterConnectionManager.isConnected(device.address, "universal"))
        PrinterConnectionManager.disconnect(device.address)
    }

    private fun connectedBluetoothPrinter(address: String): BluetoothDevice {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        // The Bluetooth adapter is enabled first, and the device made for the address is then
        // connected with a null second argument.
        PrinterConnectionManager.connectBluetooth(device, null)
        // The link is waited for under the "universal" type, the same type the tests check before
        // disconnecting.
        waitFor { PrinterConnectionManager.isConnected(device.address, "universal") }
        return device
    }
}
