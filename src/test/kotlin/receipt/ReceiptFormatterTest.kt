/*
 * Checks the printed bytes of one order from end to end. A USB printer device is registered with
 * permission, and the order is sent through ReceiptFormatter. The test then waits for the SDK's
 * USB connection to exist and reads what was written to it. Finally it asserts on fixed-width
 * lines and on how often the cut sequence occurs.
 */
package receipt

import android.app.Application
import android.content.Context
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import androidx.test.core.app.ApplicationProvider
import app.hardware.MobPrinterProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.print_template.template_mob.model.DisheModel
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.field
import testing.readUntil
import testing.usbPrinter
import java.nio.charset.Charset

/**
 * The built-in (MobPrinter) receipt: once the USB printer is open, ReceiptFormatter lays the order
 * out in 48 columns and the ESC/POS text reaches the printer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceiptFormatterTest {

    @Test
    fun orderIsPrintedOnTheUsbPrinterWhenItOpens() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The utilcode library is given the application before the printer code runs.
        Utils.init(context)
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // The true flag registers the device with permission already granted.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/003", 4070, 33054), true)
        val mobPrinter = MobPrinterProvider(context)
        val order = TemplateDataModel(
            additionCost = null,
            dishes = listOf(DisheModel(2, null, listOf("Extra cheese"), "1", "Margherita", "9.00", "No basil")),
            dishesAmount = "1800", orderId = "A-17", orderTime = "10:00", pickupCode = "#42", orderType = "in-store",
            printTime = "10:01", shopName = "Kiosk Shop", tableNum = "T5", totalAmount = "18.00", orderSource = "kiosk",
            payInfoList = null, remark = null, packageFee = null, serviceFee = null, dishesTaxes = null,
        )

        ReceiptFormatter.printOrder(mobPrinter, order)

        val usb = mobPrinter.field<Any>("printer").field<Any>("printerSdk")
        val end = System.currentTimeMillis() + 10_000
        // The connection is polled every 20 ms for up to ten seconds, until the printer has opened
        // it.
        while (usb.field<UsbDeviceConnection?>("connection") == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val stream = shadowOf(usb.field<UsbDeviceConnection>("connection")).outgoingDataStream
        // Bytes are taken from the outgoing stream until, decoded as GBK, they contain the
        // print-time label.
        val bytes = stream.readUntil { String(it, Charset.forName("GBK")).contains("Print print time") }
        val text = String(bytes, Charset.forName("GBK"))

        assertTrue(text, text.contains("Kiosk Shop \r\n"))
        // Each line is 48 columns: T5 (2) and #42 (3) leave 43 spaces between them, and each
        // asserted line ends with a space before CRLF.
        assertTrue(text.contains("T5" + " ".repeat(48 - 2 - 3) + "#42 \r\n"))
        assertTrue(text.contains("Print type" + " ".repeat(48 - 10 - 7) + "Dine In \r\n"))
        // The name column is 22 wide: Margherita (10) plus 12 spaces. The other 26 columns hold
        // quantity 2, then 21 spaces, then 9.00 (1 + 21 + 4).
        assertTrue(text.contains("Margherita" + " ".repeat(12) + "2" + " ".repeat(26 - 5) + "9.00 \r\n"))
        // An option line pads "  +Extra cheese" (15) to 22 and leaves the remaining 26 columns
        // blank.
        assertTrue(text.contains("  +Extra cheese" + " ".repeat(22 - 15) + " ".repeat(26) + " \r\n"))
        assertTrue(text.contains("   No basil \r\n"))
        val cut = String(byteArrayOf(0x1D, 0x56, 0x42, 0x00), Charsets.ISO_8859_1)
        // Splitting on the cut sequence gives one more piece than there are matches, so four cuts
        // are expected.
        assertEquals(4, String(bytes, Charsets.ISO_8859_1).split(cut).size - 1)
    }
}
