/*
 * Stand-in for the Centrifugo server that the app's websocket client (AppWebSocketManager over
 * centrifuge-java) connects to. The real server can't be had, so this small in-process server
 * speaks the client's protocol (websocket, binary frames of length-delimited protobuf Commands and
 * Replies, the library's own Protocol classes): it answers connect, subscribe and unsubscribe,
 * sends a ping every PING_SECONDS, pushes publications to the subscribers of a channel and closes
 * a connection with a code and reason (a server-side disconnect).
 *
 * Each connection gets a personal channel named after its client name (Options.setName); the
 * connect reply's data is {"channel": "<that name>"}. A connect without data is refused
 * (error 101, unauthorized). start(0) binds 127.0.0.1 on a free port and returns it; stop() ends it.
 */
package standin.centrifugo

import com.google.protobuf.ByteString
import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object CentrifugoServer {
    private const val PING_SECONDS = 25
    private const val GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

    /** One websocket connection: its client name once connected, its subscribed channels. */
    class Conn(val socket: Socket) {
        @Volatile var name: String? = null
        @Volatile var connectData: String = ""
        val channels: MutableSet<String> = Collections.synchronizedSet(HashSet())
        private val out: OutputStream = socket.getOutputStream()

        @Synchronized
        fun frame(opcode: Int, payload: ByteArray) {
            val head = ByteArrayOutputStream()
            head.write(0x80 or opcode)
            when {
                payload.size < 126 -> head.write(payload.size)
                payload.size < 65536 -> { head.write(126); head.write(payload.size shr 8); head.write(payload.size and 0xff) }
                else -> { head.write(127); for (i in 7 downTo 0) head.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt()) }
            }
            out.write(head.toByteArray()); out.write(payload); out.flush()
        }

        fun send(vararg replies: Protocol.Reply) {
            val buf = ByteArrayOutputStream()
            replies.forEach { it.writeDelimitedTo(buf) }
            frame(0x2, buf.toByteArray())
        }

        fun close(code: Int, reason: String) {
            frame(0x8, byteArrayOf((code shr 8).toByte(), code.toByte()) + reason.toByteArray())
            socket.close()
        }
    }

    private var server: ServerSocket? = null
    private var pinger: ScheduledExecutorService? = null
    private val conns: MutableList<Conn> = Collections.synchronizedList(ArrayList())

    /** Every connect request's data as received (the app sends its token there). */
    val connectData: List<String> get() = synchronized(conns) { conns.map { it.connectData } }

    fun start(port: Int): Int {
        val s = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        Thread({
            while (!s.isClosed) {
                val socket = try { s.accept() } catch (e: Exception) { break }
                Thread({ serve(Conn(socket)) }, "centrifugo-conn").apply { isDaemon = true }.start()
            }
        }, "centrifugo-accept").apply { isDaemon = true }.start()
        pinger = Executors.newSingleThreadScheduledExecutor().also {
            it.scheduleAtFixedRate({ each { c -> c.send(Protocol.Reply.getDefaultInstance()) } },
                PING_SECONDS.toLong(), PING_SECONDS.toLong(), TimeUnit.SECONDS)
        }
        return s.localPort
    }

    fun stop() {
        pinger?.shutdownNow()
        server?.close()
        each { it.socket.close() }
        conns.clear()
    }

    /** Pushes [data] to every connection subscribed to [channel]; returns how many got it. */
    fun publish(channel: String, data: ByteArray): Int {
        // The publication carries only data, without the offset, info or tags that a real
        // Centrifugo server can add.
        val push = Protocol.Reply.newBuilder().setPush(Protocol.Push.newBuilder().setChannel(channel)
            .setPub(Protocol.Publication.newBuilder().setData(ByteString.copyFrom(data)))).build()
        var n = 0
        each { if (channel in it.channels) { it.send(push); n++ } }
        return n
    }

    /** Closes the connection of client [name] with a disconnect [code] and [reason]. */
    fun disconnect(name: String, code: Int, reason: String) = each { if (it.name == name) it.close(code, reason) }

    private fun each(fn: (Conn) -> Unit) = synchronized(conns) { conns.toList() }.forEach {
        try { fn(it) } catch (e: Exception) { conns.remove(it) }
    }

    private fun serve(c: Conn) {
        try {
            val input = DataInputStream(c.socket.getInputStream())
            if (!handshake(input, c.socket.getOutputStream())) return c.socket.close()
            conns += c
            var message = ByteArrayOutputStream()
            while (true) {
                val b0 = input.readUnsignedByte()
                val b1 = input.readUnsignedByte()
                var len = (b1 and 0x7f).toLong()
                if (len == 126L) len = input.readUnsignedShort().toLong() else if (len == 127L) len = input.readLong()
                val mask = ByteArray(4).also { if (b1 and 0x80 != 0) input.readFully(it) }
                val payload = ByteArray(len.toInt()).also { input.readFully(it) }
                if (b1 and 0x80 != 0) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (b0 and 0x0f) {
                    0x8 -> { c.frame(0x8, payload); break }
                    0x9 -> c.frame(0xA, payload)
                    0x0, 0x1, 0x2 -> {
                        message.write(payload)
                        if (b0 and 0x80 != 0) { commands(c, message.toByteArray()); message = ByteArrayOutputStream() }
                    }
                }
            }
        } catch (e: Exception) {
            // the peer went away
        } finally {
            conns.remove(c)
            c.socket.close()
        }
    }

    /**
     * Any request path is upgraded and only Sec-WebSocket-Key is checked. A real server also
     * checks the request line and version and chooses one subprotocol, while this echoes the
     * client's whole Sec-WebSocket-Protocol value.
     */
    private fun handshake(input: InputStream, out: OutputStream): Boolean {
        val headers = HashMap<String, String>()
        val line = StringBuilder()
        while (true) {
            val ch = input.read()
            if (ch < 0) return false
            if (ch == '\n'.code) {
                val text = line.toString().trimEnd('\r')
                line.setLength(0)
                if (text.isEmpty()) break
                val i = text.indexOf(':')
                if (i > 0) headers[text.substring(0, i).trim().lowercase()] = text.substring(i + 1).trim()
            } else line.append(ch.toChar())
        }
        val key = headers["sec-websocket-key"] ?: return false
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + GUID).toByteArray()))
        val protocol = headers["sec-websocket-protocol"]?.let { "Sec-WebSocket-Protocol: $it\r\n" } ?: ""
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
            "Sec-WebSocket-Accept: $accept\r\n$protocol\r\n").toByteArray())
        out.flush()
        return true
    }

    private fun commands(c: Conn, bytes: ByteArray) {
        val input = ByteArrayInputStream(bytes)
        val replies = ArrayList<Protocol.Reply>()
        while (input.available() > 0) {
            val cmd = Protocol.Command.parseDelimitedFrom(input) ?: break
            val reply = Protocol.Reply.newBuilder().setId(cmd.id)
            // Only connect, subscribe, unsubscribe and id-0 pongs are handled. Every other
            // command, such as publish, history, presence, RPC or token refresh, gets error 108
            // here, where a real Centrifugo server would carry it out.
            when {
                cmd.hasConnect() -> {
                    val data = cmd.connect.data.toStringUtf8()
                    // Non-blank data is all a connect needs and nothing in it is verified, whereas
                    // a real Centrifugo server rejects a connection whose credentials it cannot
                    // validate.
                    if (data.isBlank()) {
                        reply.setError(Protocol.Error.newBuilder().setCode(101).setMessage("unauthorized"))
                    } else {
                        c.connectData = data
                        val name = cmd.connect.name.ifBlank { UUID.randomUUID().toString() }
                        c.name = name
                        reply.setConnect(Protocol.ConnectResult.newBuilder().setClient(UUID.randomUUID().toString())
                            .setVersion("standin").setPing(PING_SECONDS).setPong(false)
                            .setData(ByteString.copyFromUtf8("{\"channel\":\"$name\"}")))
                    }
                }
                cmd.hasSubscribe() -> {
                    // Any channel is granted and a repeated subscribe succeeds again, where a real
                    // Centrifugo server checks channel permissions and answers a duplicate with
                    // error 105 (already subscribed).
                    c.channels += cmd.subscribe.channel
                    reply.setSubscribe(Protocol.SubscribeResult.getDefaultInstance())
                }
                cmd.hasUnsubscribe() -> {
                    c.channels -= cmd.unsubscribe.channel
                    reply.setUnsubscribe(Protocol.UnsubscribeResult.getDefaultInstance())
                }
                cmd.id == 0 -> continue // a pong
                else -> reply.setError(Protocol.Error.newBuilder().setCode(108).setMessage("not available"))
            }
            replies += reply.build()
        }
        if (replies.isNotEmpty()) c.send(*replies.toTypedArray())
    }
}
