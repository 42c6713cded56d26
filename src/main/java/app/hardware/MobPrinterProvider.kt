/*
 * Adapts the MobPrinter interface to one ReceiptPrinter over USB. setStatusCallback finds the
 * first attached device with a printer-class interface and passes it, with the callback, to
 * connect, so it must run before printing. Every other method forwards to that same
 * ReceiptPrinter. startPrint and reset both only reset it, and printLine, like printText, adds no
 * line break here.
 */
package app.hardware

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.printer3.ReceiptPrinter
import com.fensaren.hardware_sdk_middleware.printer.MobPrinter
import com.fensaren.hardware_sdk_middleware.printer.MobPrinterStatusCallback

/**
 * The built-in receipt printer (MobPrinter) of the kiosk: a USB printer driven through
 * app.printer3.ReceiptPrinter with a 48-column layout. Setting the status callback connects to the
 * first attached USB printer; the callback runs once the printer is open.
 */
class MobPrinterProvider(private val context: Context) : MobPrinter {
    private val printer = ReceiptPrinter()

    override fun setStatusCallback(statusCallback: MobPrinterStatusCallback) {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // With no printer-class device attached, this returns without connecting, so the callback
        // is never handed on.
        val device = usbManager.deviceList.values.firstOrNull { it.isPrinter() } ?: return
        printer.connect(context, usbManager, device, statusCallback)
    }

    override fun startPrint() {
        printer.resetPrinter()
    }

    override fun reset() {
        printer.resetPrinter()
    }

    override fun newLine(lines: Int) {
        // Feeds once per count; zero or a negative count feeds nothing, and newLine(3) calls
        // feedLines three times.
        repeat(lines) { printer.feedLines() }
    }

    override fun cutPaper() {
        printer.escPosCommands.cut()
    }

    override fun printText(text: String) {
        printer.printText(text)
    }

    override fun printLine(text: String) {
        printer.printText(text)
    }

    override fun printTwoColumns(leftText: String, rightText: String) {
        printer.printLeftRight(leftText, rightText)
    }

    override fun printThreeColumns(leftText: String, midText: String, rightText: String) {
        printer.printThreeColumns(leftText, midText, rightText)
    }

    override fun printAlignedColumns(leftText: String, midText: String, rightText: String) {
        printer.printThreeColumnsCompact(leftText, midText, rightText)
    }

    /**
     * A device counts as a printer if any one of its interfaces has the printer class, even if its
     * other interfaces do not.
     */
    private fun UsbDevice.isPrinter(): Boolean =
        (0 until interfaceCount).any { getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER }
}
