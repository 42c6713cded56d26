/*
 * Drives a USB printer found from the vendor and product IDs taken from serialNumber, using a
 * device connection object instead of the inherited streams. connect looks the device up, closes
 * any earlier connection and opens a new one by device name. send passes the whole buffer to that
 * connection, then applies the same size-based pause and reconnect-on-failure as the base class.
 */
package printer.connection

import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.ext.getUsbDeviceVidPid
import com.fensaren.hardware.usb_printer.CommonUsbPrinter
import net.posprinter.POSConnect
import net.posprinter.IDeviceConnection
import app.log.ErrorReporter
import java.net.ConnectException
import kotlin.math.floor

class SerialConnection(private val serialNumber: String) : Connection() {
    private var connection: IDeviceConnection? = null


    override fun disconnect(): Connection {

        connection?.close()
        connection = null

        return this
    }

    override fun connect(): Connection {
        val vidPid = serialNumber.getUsbDeviceVidPid()
        // If no matching device is found, connect leaves the existing connection untouched and
        // returns without error.
        val device = CommonUsbPrinter().getUsbDevice(vidPid.first.toInt(),
            vidPid.second.toInt())

        device?.also {

            POSConnect.init(Utils.getApp())
            connection?.close()
            connection = POSConnect.createDevice(1)

            connection?.connect(it.deviceName) { _, _, _ ->
                // connection status is not handled
            }

        }

        return this
    }

    /**
     * True as soon as a connection object exists, whatever the connect callback later reports.
     */
    override val isConnected: Boolean
        get() = connection != null

    @Throws(ConnectException::class)
    override fun send(deltaInterval: Int) {
        if (!isConnected) {
            println("send stream is not connected")
            return
        }
        var interval = deltaInterval
        try {
            println("send stream data size = " + buffer.size)
            val sentSize = buffer.size
            connection!!.sendData(buffer)
            buffer = byteArrayOf()

            // wait about 1 ms per 16 bytes sent
            interval += floor((sentSize / 16f).toDouble()).toInt()
            if (interval > 0) {
                Thread.sleep(interval.toLong())
            }
        } catch (e: Exception) {
            println("send stream write catch")
            e.printStackTrace()
            ErrorReporter.report("Print", "send----" + e.cause + "----" + e.message)
            reconnect(e)
        }
    }


}
