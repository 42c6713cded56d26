/*
 * Opens a TCP socket to host and port and hands its streams to the base class for sending;
 * disconnect closes the socket. The link counts as up only while the socket is connected and not
 * closed and the output stream is set.
 */
package printer.connection

import app.log.ErrorReporter
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

class LanConnection(private val host: String?, private val port: Int) : Connection() {
    private var socket: Socket? = null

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

            socket = Socket()
            // Waits at most 23000 ms for the connection to be made.
            socket!!.connect(
                InetSocketAddress(
                    InetAddress.getByName(host),
                    port
                ), 23000
            )
            socket!!.keepAlive = true
            outputStream = socket!!.getOutputStream()
            inputStream = socket!!.getInputStream()
            buffer = byteArrayOf()
        } catch (e: IOException) {
            e.printStackTrace()
            // A failed connect releases any partial state and reports the error instead of
            // throwing, so callers must check isConnected afterwards.
            release()
            ErrorReporter.report("Print", "lan connect----" + e.cause + "----" + e.message)
            socket = null
            outputStream = null
            inputStream = null
        }
        return this
    }

    override val isConnected: Boolean
        get() = (socket != null && socket!!.isConnected
                && !socket!!.isClosed
                && super.isConnected)


}
