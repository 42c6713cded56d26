// Stand-in LAN printer: a TCP server on 127.0.0.1 (port 9100 style raw printing) that keeps every
// byte it receives, so a run or a test can read back what the app printed.
package standin.printer

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

class StandInPrinter private constructor(private val server: ServerSocket) {
    private val received = ByteArrayOutputStream()
    private val clients = CopyOnWriteArrayList<Socket>()

    @Volatile
    var connectionCount = 0
        private set

    val host: String = "127.0.0.1"
    val port: Int get() = server.localPort

    init {
        Thread({
            while (!server.isClosed) {
                val socket = try {
                    server.accept()
                } catch (e: Exception) {
                    break
                }
                connectionCount++
                clients += socket
                Thread({ read(socket) }, "stand-in-printer-client").apply { isDaemon = true }.start()
            }
        }, "stand-in-printer").apply { isDaemon = true }.start()
    }

    private fun read(socket: Socket) {
        val buffer = ByteArray(4096)
        try {
            val input = socket.getInputStream()
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                synchronized(received) {
                    received.write(buffer, 0, n)
                    (received as Object).notifyAll()
                }
                onBytes?.invoke(buffer.copyOf(n))
            }
        } catch (_: Exception) {
        } finally {
            clients -= socket
            runCatching { socket.close() }
        }
    }

    /** Called with each chunk as it arrives (used by the command-line run). */
    var onBytes: ((ByteArray) -> Unit)? = null

    /** Everything received so far, over all connections. */
    fun received(): ByteArray = synchronized(received) { received.toByteArray() }

    /**
     * Waits until at least [count] bytes have arrived and no more came for [quietMs], or until
     * [timeoutMs] passed; returns what arrived.
     */
    fun awaitBytes(count: Int = 1, timeoutMs: Long = 10_000, quietMs: Long = 300): ByteArray {
        val end = System.currentTimeMillis() + timeoutMs
        var lastSize = -1
        synchronized(received) {
            while (System.currentTimeMillis() < end) {
                val size = received.size()
                if (size >= count && size == lastSize) break
                lastSize = size
                (received as Object).wait(if (size >= count) quietMs else 50)
            }
            return received.toByteArray()
        }
    }

    fun clear() = synchronized(received) { received.reset() }

    /** Closes the open connections (as a printer that was switched off), but keeps listening. */
    fun dropConnections() {
        clients.forEach { runCatching { it.close() } }
    }

    fun stop() {
        runCatching { server.close() }
        dropConnections()
    }

    companion object {
        /** Starts listening on 127.0.0.1; port 0 picks a free port. */
        @JvmStatic
        fun start(port: Int = 0): StandInPrinter =
            StandInPrinter(ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")))

        /**
         * Command line: `StandInPrinter [port] [file]` listens (default: a free port), prints the
         * port, and appends every received byte to the file (default: stand-in-printer.bin).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val printer = start(args.getOrNull(0)?.toInt() ?: 0)
            val out = File(args.getOrNull(1) ?: "stand-in-printer.bin")
            printer.onBytes = { bytes ->
                out.appendBytes(bytes)
                println("received ${bytes.size} bytes (total ${printer.received().size}) -> $out")
            }
            println("stand-in printer listening on ${printer.host}:${printer.port}")
            Thread.currentThread().join()
        }
    }
}
