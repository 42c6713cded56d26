// Stand-in for a PAX card terminal on the shop's network: a TCP server on 127.0.0.1 at a free
// port that answers the POSLink stand-in (com.pax.poslinksemiintegration.Terminal), one JSON line
// per connection. It approves credit sales (a keyed-in card if the request has one, otherwise a
// simulated contactless card), keeps them by ECR reference number for the local detail report,
// and answers init and screen reset with its serial number and model.
package standin.pax

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class PaxTerminalSimulator(val serialNumber: String = "SIM-PAX-0001") {
    /** Every approved sale, oldest first. */
    val sales = CopyOnWriteArrayList<JsonObject>()
    private var server: ServerSocket? = null

    fun start(port: Int = 0): Int {
        val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "pax-terminal-simulator") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                client.use { answer(it) }
            }
        }
        return socket.localPort
    }

    fun stop() {
        server?.close()
        server = null
    }

    private fun answer(client: Socket) {
        val line = client.getInputStream().bufferedReader().readLine() ?: return
        val message = JsonParser.parseString(line).asJsonObject
        val request = message.getAsJsonObject("request") ?: JsonObject()
        val reply = when (message.get("command")?.asString) {
            "INIT" -> result("000000", "OK").apply {
                addProperty("sn", serialNumber)
                addProperty("modelName", "A920 (simulated)")
                addProperty("appName", "PaymentApp")
                addProperty("appVersion", "1.0")
            }
            "RESET" -> result("000000", "OK")
            "DOCREDIT" -> credit(request)
            "LOCALDETAILREPORT" -> {
                val ref = request.get("ecrReferenceNumber")?.asString
                sales.lastOrNull { it.getAsJsonObject("traceInformation").get("ecrReferenceNumber").asString == ref }
                    ?: result("100023", "NOT FOUND")
            }
            else -> result("100003", "UNSUPPORTED COMMAND")
        }
        client.getOutputStream().apply { write("$reply\n".toByteArray()); flush() }
    }

    private fun result(code: String, message: String) = JsonObject().apply {
        addProperty("responseCode", code)
        addProperty("responseMessage", message)
    }

    /**
     * Any SALE with a positive amount and a non-negative tip is approved at once, with host code
     * 00 and a test card when none is keyed in, unlike a real PAX terminal, which waits for the
     * customer's card and takes its answer from the card's host, which can decline.
     */
    private fun credit(request: JsonObject): JsonObject {
        // Only SALE is accepted here, while a real PAX terminal also handles other credit
        // transaction types such as returns and voids.
        if (request.get("transactionType")?.asString != "SALE") {
            return result("100003", "UNSUPPORTED TRANSACTION")
        }
        val amounts = request.getAsJsonObject("amountInformation") ?: JsonObject()
        val amount = amounts.get("transactionAmount")?.asString?.toLongOrNull()
        val tip = amounts.get("tipAmount")?.asString?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: 0L
        if (amount == null || amount <= 0L || tip < 0L) {
            return result("100004", "INVALID AMOUNT")
        }
        val keyed = request.getAsJsonObject("accountInformation")?.get("account")?.asString.orEmpty()
        val card = keyed.ifEmpty { "4242424242424242" }
        val number = sales.size + 1
        return result("000000", "APPROVED").apply {
            addProperty("edcType", "CREDIT")
            add("accountInformation", JsonObject().apply {
                addProperty("account", "*".repeat(maxOf(card.length - 4, 0)) + card.takeLast(4))
                addProperty("cardType", when (card.first()) { '5' -> "MASTERCARD"; '3' -> "AMEX"; '6' -> "DISCOVER"; else -> "VISA" })
                addProperty("entryMode", if (keyed.isEmpty()) "CONTACTLESS" else "MANUAL")
            })
            add("amountInformation", JsonObject().apply {
                addProperty("approvedAmount", (amount + tip).toString())
                addProperty("tipAmount", tip.toString())
            })
            add("hostInformation", JsonObject().apply {
                addProperty("hostResponseCode", "00")
                addProperty("authorizationCode", "%06d".format(number))
                addProperty("hostReferenceNumber", "$serialNumber-$number")
            })
            add("traceInformation", JsonObject().apply {
                addProperty("ecrReferenceNumber", request.getAsJsonObject("traceInformation")?.get("ecrReferenceNumber")?.asString.orEmpty())
                addProperty("globalUid", "$serialNumber-${System.currentTimeMillis()}-$number")
                addProperty("sn", number.toString())
                addProperty("timeStamp", SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()))
            })
            sales.add(this)
        }
    }
}
