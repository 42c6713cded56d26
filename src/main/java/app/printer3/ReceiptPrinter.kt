/*
 * Drives a USB receipt printer through the Pos command object, which is bound to a USBPrinting
 * connection. connect must come first: it binds Pos to the connection, registers the status
 * callback and queues the device open. The print methods then lay out text for a 48-column line
 * with ReceiptTextFormatter and write it through Pos on the caller's thread. finishPrinting feeds,
 * cuts and queues the close. Open, close and status callbacks all run on one background thread in
 * the order they were submitted.
 */
package app.printer3

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.text.ReceiptTextFormatter
import com.lvrenyang.io.Pos
import com.lvrenyang.io.USBPrinting
import com.lvrenyang.io.base.IOCallBack
import com.fensaren.hardware_sdk_middleware.printer.MobPrinterStatusCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ReceiptPrinter {
    private val printerSdk = USBPrinting()
    val escPosCommands = Pos()
    /**
     * With a single thread, a close queued by finishPrinting cannot run before an earlier queued
     * open has finished.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val textFormatter = ReceiptTextFormatter(48)

    private fun connectAsync(context: Context, usbManager: UsbManager, device: UsbDevice) {
        executor.submit {
            printerSdk.open(usbManager, device, context)
        }
    }

    private fun closeDeviceAsync() {
        executor.submit {
            printerSdk.close()
        }
    }

    @Suppress("SameParameterValue")
    fun printText(
        text: String,
        width: Int = 0,
        height: Int = 0,
        align: Int = 0,
        size: Int = 0,
        bold: Boolean = false
    ) {
        // Bold is set on every call, so a bold line does not carry over to the next call, which
        // passes false.
        escPosCommands.setBold(if (bold) 1 else 0)
        // The trailing space and CRLF end each call as its own printed line.
        escPosCommands.writeText(text + " \r\n", 0, width, height, align, 0, size)
    }

    fun printLeftRight(
        leftText: String,
        rightText: String
    ) {
        printText(
            textFormatter.joinLeftRight(
                leftText,
                rightText
            )
        )
    }

    fun printThreeColumns(
        leftText: String,
        midText: String,
        rightText: String
    ) {
        // The column widths 22 + 11 + 15 add up to the 48 given to ReceiptTextFormatter. The right
        // padding comes before rightText, which right-aligns it.
        val leftSpaces = textFormatter.padding(22, textFormatter.textWidth(leftText))
        val middleSpaces = textFormatter.padding(11, textFormatter.textWidth(midText))
        val rightSpaces = textFormatter.padding(15, textFormatter.textWidth(rightText))
        // Right padding before rightText; for example, a 3-wide right text in a 15 column gets its
        // 12-wide padding first.
        printText("$leftText$leftSpaces$midText$middleSpaces$rightSpaces$rightText")
    }

    fun printDivider() {
        printText("------------------------------------------------")
    }

    fun printThreeColumnsCompact(
        leftText: String,
        midText: String,
        rightText: String
    ) {
        val leftSpaces = textFormatter.padding(22, textFormatter.textWidth(leftText))
        // Mid and right texts are measured as one block so they share a single 26-wide column
        // after the 22-wide left one, with the padding placed between them.
        val total = textFormatter.textWidth(midText + rightText)
        val leftWidth = 26
        val rightSpaces = textFormatter.padding(leftWidth, total)
        // Size 8 is passed here, while the other print methods use the default 0.
        printText(text = "$leftText$leftSpaces$midText$rightSpaces$rightText", size = 8)
    }

    fun feedLines() {
        escPosCommands.feed()
    }

    fun finishPrinting() {
        // The range 0..2 is inclusive, so it feeds three times before the cut.
        for (i in 0..2) {
            escPosCommands.feed()
        }
        escPosCommands.cut()
        // The close is only queued here, so it runs after any open still pending on the executor.
        closeDeviceAsync()
    }

    fun connect(
        context: Context,
        usbManager: UsbManager,
        usbDevice: UsbDevice,
        statusCallback: MobPrinterStatusCallback,
    ) {
        // Binding must happen before any print call, because Pos writes go through printerSdk.
        escPosCommands.bind(printerSdk)
        printerSdk.setCallBack(object : IOCallBack {
            override fun onSuccess() {
                // Success is passed to the status callback on the executor thread, not on the
                // SDK's thread. Failure and start are ignored.
                executor.submit { statusCallback.onStatusChanged() }
            }

            override fun onFailure() {
            }

            override fun onStart() {
            }
        })
        connectAsync(context, usbManager, usbDevice)
    }

    fun resetPrinter() {
        escPosCommands.reset()
        escPosCommands.setAlignment(0)
    }
}
