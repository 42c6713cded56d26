package printer.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import app.log.ErrorReporter
import java.io.IOException
import java.util.UUID

/**
 * Bluetooth SPP link to a paired printer: an insecure RFCOMM socket on the serial port profile.
 */
@SuppressLint("MissingPermission")
class BluetoothConnection(private val device: BluetoothDevice) : Connection() {
    private var socket: BluetoothSocket? = null

    override fun disconnect(): Connection {
        socket?.also {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            socket = null
        }
        return this
    }

    override fun connect(): Connection {
        if (isConnected) {
            return this
        }
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
            socket!!.connect()
            outputStream = socket!!.outputStream
            inputStream = socket!!.inputStream
            // A fresh link starts with an empty buffer.
            buffer = byteArrayOf()
        } catch (e: IOException) {
            e.printStackTrace()
            release()
            ErrorReporter.report("Print", "bluetooth connect----" + e.cause + "----" + e.message)
            socket = null
            outputStream = null
            inputStream = null
        }
        return this
    }

    override val isConnected: Boolean
        get() = socket?.isConnected == true && super.isConnected

    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
