package printer.port

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.test.core.app.ApplicationProvider
import net.posprinter.IDeviceConnection
import net.posprinter.POSConnect
import net.posprinter.UsbPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.LabelCommandBuilder
import standin.printer.StandInPrinter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The printer ports (printer.port and the USB port) open their link, queue what is sent and write
 * it to the device in order; the TSPL builder's commands arrive byte for byte.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrinterPortsTest {
    private lateinit var printer: StandInPrinter
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
        POSConnect.init(context)
    }

    @After
    fun tearDown() {
        printer.stop()
        System.clearProperty("printer.lan.port")
    }

    private fun connect(device: IDeviceConnection, info: String): Int {
        val latch = CountDownLatch(1)
        var status = -1
        device.connect(info) { code, _, _ ->
            status = code
            latch.countDown()
        }
        latch.await(10, TimeUnit.SECONDS)
        return status
    }

    @Test
    fun labelCommandsGoThroughTheLanPortInOrder() {
        val port = POSConnect.createDevice(3)
        assertEquals(1, connect(port, "127.0.0.1"))

        LabelCommandBuilder(port).setSize(40.0, 30.0).setGap(2.0, 0.0).setDirection(1).clearScreen()
            .drawText(10, 20, "A", 1, 1, 1, "L")
            .print(1)

        val expected = "SIZE 40.0 mm,30.0 mm\r\nGAP 2.0 mm,0.0 mm\r\nDIRECTION 1,0\r\nCLS\r\n" +
            "TEXT 10,20,\"A\",1,1,1,\"L\"\r\nPRINT 1\r\n"
        assertEquals(expected, String(printer.awaitBytes(expected.length)))
        port.close()
    }

    @Test
    fun lanPortReportsFailureWhenNothingListens() {
        printer.stop()
        assertEquals(2, connect(POSConnect.createDevice(3), "127.0.0.1"))
    }

    @Test
    fun bluetoothPortWritesToTheRfcommSocket() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val port = POSConnect.createDevice(2) as BluetoothPort
        assertEquals(2, connect(port, "not-an-address"))
        assertEquals(1, connect(port, "00:11:22:33:AA:BB"))

        port.sendData(byteArrayOf(0x1B, 0x40, 'H'.code.toByte(), 'i'.code.toByte(), 0x0A))

        val sink = shadowOf(port.socket).outputStreamSink
        val received = ByteArray(5)
        var n = 0
        while (n < received.size) n += sink.read(received, n, received.size - n)
        assertEquals(listOf(0x1B, 0x40, 'H'.code, 'i'.code, 0x0A), received.map { it.toInt() })
    }

    @Test
    fun usbPortWritesLargeDataInChunksToTheBulkEndpoint() {
        val device = usbPrinter("/dev/bus/usb/001/002")
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        val port = POSConnect.createDevice(1) as UsbPort
        assertEquals(1, connect(port, device.deviceName))

        val data = ByteArray(1500) { (it % 251).toByte() }
        val outgoing = shadowOf(port.deviceConnection).outgoingDataStream
        port.sendData(data)

        val received = ByteArray(data.size)
        var n = 0
        while (n < received.size) n += outgoing.read(received, n, received.size - n)
        assertEquals(data.toList(), received.toList())
    }

    private fun usbPrinter(name: String): UsbDevice {
        val endpoint = UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
        val usbInterface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
        usbInterface.setEndpoints(arrayOf(endpoint))
        val configuration = UsbConfiguration(1, "default", 0, 50)
        configuration.setInterfaces(arrayOf(usbInterface))
        val constructor = UsbDevice::class.java.declaredConstructors.first { it.parameterCount == 16 }
        constructor.isAccessible = true
        return constructor.newInstance(
            name, 0x0483, 0x5720, 0, 0, 0, "maker", "printer", "1.0",
            arrayOf(configuration), android.hardware.usb.IUsbSerialReader.Default(), false, false, false, false, false,
        ) as UsbDevice
    }
}
