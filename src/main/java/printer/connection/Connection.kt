/*
 * Base for printer links that collect bytes in a shared buffer and write them out in one batch,
 * pausing after each write in proportion to its size. Subclasses supply connect and disconnect,
 * and may replace the link check and the send path. A failed send calls reconnect, which saves the
 * buffer, rebuilds the link with release then connect, re-appends the saved bytes and sends again
 * while retries remain. resetAndSend restores the retry budget before sending.
 */
package printer.connection

import app.log.ErrorReporter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import kotlin.math.floor

abstract class Connection {

    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    @Volatile
    var sendThread: Thread? = null
    /**
     * Pending bytes: append grows it, and a successful send or release empties it.
     */
    var buffer: ByteArray = byteArrayOf()
    /**
     * Rebuild attempts left for the current send: reconnect decrements it and resetAndSend sets it
     * back to 3.
     */
    var retryCount = 3
    /**
     * Holds a copy of buffer taken in reconnect, because release empties buffer before the link is
     * rebuilt.
     */
    var lastBuffer: ByteArray = byteArrayOf()
    private var reconnectHandler: (() -> Unit)? = null

    /**
     * handler runs each time a send fails and the link is rebuilt.
     */
    fun registerReconnectHandler(handler: () -> Unit) {
        reconnectHandler = handler
    }

    @Throws(ConnectException::class)
    abstract fun connect(): Connection

    /**
     * disconnect
     * */
    abstract fun disconnect(): Connection

    /**
     * release
     * */
    open fun release(): Connection {
        buffer = byteArrayOf()
        try {
            sendThread?.interrupt()
        } catch (e: Throwable) {
        }
        inputStream?.let {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            inputStream = null
        }
        outputStream?.let {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            outputStream = null
        }
        // Streams are closed and set to null before the subclass disconnect runs, so the base
        // isConnected check is false afterwards.
        return disconnect()
    }

    /**
     * isConnected
     * */
    open val isConnected: Boolean
             get() = outputStream != null


    @Throws(ConnectException::class)
    fun reconnect(e: Exception) {
        // With retryCount at 3, a send that keeps failing triggers three rebuilds, each nested
        // inside the previous send's catch; the fourth failure throws ConnectException with the
        // original message.
        if (retryCount > 0) {
            retryCount--
            reconnectHandler?.invoke()
            lastBuffer = ByteArray(buffer.size)
            System.arraycopy(buffer, 0, lastBuffer, 0, buffer.size)
            try {
                release()
                connect()
                append(lastBuffer)
                send(0)
            } catch (e1: Exception) {
                e1.printStackTrace()
                // Other exceptions raised while rebuilding are printed and then swallowed, so the
                // caller sees no error for them.
                if (e1 is ConnectException) throw e1
            }
        } else throw ConnectException(e.message)
    }

    @Throws(ConnectException::class)
    open fun resetAndSend() {
        retryCount = 3
        send(0)
    }

    /**
     * send the buffered data
     * */

    @Throws(ConnectException::class)
    open fun send(deltaInterval: Int) {
        if (!isConnected) {
            println("send stream is not connected")
            // Without a link the buffer is kept and nothing is thrown.
            return
        }
        var interval = deltaInterval
        try {
            println("send stream data size = " + buffer.size)
            val sentSize = buffer.size
            outputStream!!.write(buffer)
            outputStream!!.flush()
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


    open fun onStarted(block: () -> Unit) {

    }

    /**
     * start connection thread
     * */
    @Synchronized
    open fun start(block: () -> Unit) {
        try {
            // A new Thread is made only when none exists or the last one was interrupted or has
            // finished; onStarted runs before start.
            if (sendThread == null || sendThread!!.isInterrupted || sendThread!!.state == Thread.State.TERMINATED) {
                sendThread = Thread()
            }
            // onStarted runs before the thread is started; the base version does nothing.
            onStarted(block)
            sendThread?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * append buffer to connection
     * */
    open fun append(bytes: ByteArray) {
        // The new array holds the old pending bytes first and then the new ones, so successive
        // calls keep their order.
        val buffer = ByteArray(bytes.size + buffer.size)
        System.arraycopy(this.buffer, 0, buffer, 0, this.buffer.size)
        System.arraycopy(bytes, 0, buffer, this.buffer.size, bytes.size)
        this.buffer = buffer
    }

    override fun toString(): String {
        return "isConnect: $isConnected"
    }
}
