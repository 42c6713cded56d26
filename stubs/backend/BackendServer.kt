/*
 * Stand-in for the vendor backend that the app's Retrofit interfaces call (paths under orderpin/,
 * o2oms/, crm/, payment/, base/, message_center/, ums/ ...). The real backend can't be had, so this
 * small server keeps shops, users, the menu, tables, orders, payments, CRM members and printer
 * settings in memory, starts from the plain file stubs/backend/seed.json, and computes every answer
 * from the request and that state.
 *
 * Conventions of the real service: envelope {code, msg, reason, data} with code 0 = success, lists
 * {total, items} paged by page_num (from 1) and page_size (an empty page past the end), snake_case
 * keys, money in minor units. Every call except config and login needs "Authorization: Bearer
 * <token>" with a token that login issued and that is still current; any other is answered with
 * HTTP 401. The request signature (query "signature") is not checked. Unknown paths get HTTP 404.
 *
 * In-process: BackendServer.start(0) binds 127.0.0.1 on a free port and returns it; stop() ends it.
 * From a shell (after mvn compile): see main. The seed file is found from the working directory
 * upwards, or named by -Dbackend.seed=PATH.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

typealias J = Map<String, Any?>

/** A business error: HTTP 200 with this code in the envelope. */
class ApiError(val code: Int, val msg: String, val data: Any? = null) : RuntimeException(msg)

/** HTTP 401 for a missing, unknown or replaced token. */
class Unauthorized : RuntimeException("unauthorized")

/** HTTP 404 for a path no route serves. */
class NotFound : RuntimeException("not found")

/** params = query and body together (body wins); body = the JSON body alone. */
class Req(val method: String, val path: String, val params: J, val body: J, val vars: Map<String, String>, val user: User?) {
    fun s(k: String) = params.s(k)
    fun l(k: String) = params.l(k)
    fun v(k: String) = vars[k] ?: ""
    val me: User get() = user ?: throw Unauthorized()
}

internal class Route(val method: String, pattern: String, val open: Boolean, val fn: (Req) -> Any?) {
    val parts = pattern.trim('/').split('/')
    fun match(method: String, path: List<String>): Map<String, String>? {
        if (method != this.method || path.size != parts.size) return null
        val vars = HashMap<String, String>()
        for (i in parts.indices) {
            val p = parts[i]
            if (p.startsWith("{")) vars[p.trim('{', '}')] = path[i] else if (p != path[i]) return null
        }
        return vars
    }
}

class Routes {
    private val list = ArrayList<Route>()
    fun get(pattern: String, fn: (Req) -> Any?) { list += Route("GET", pattern, false, fn) }
    fun post(pattern: String, fn: (Req) -> Any?) { list += Route("POST", pattern, false, fn) }
    fun open(method: String, pattern: String, fn: (Req) -> Any?) { list += Route(method, pattern, true, fn) }
    internal fun find(method: String, path: String): Pair<Route, Map<String, String>>? {
        val segs = path.trim('/').split('/')
        for (r in list) r.match(method, segs)?.let { return r to it }
        // Any POST ending in /login or /logout reaches the session routes (the app's LoginApi path
        // isn't in the sources).
        if (method == "POST" && segs.size > 1 && segs.last() in setOf("login", "logout"))
            return find(method, "ums/user/v2/" + segs.last())
        return null
    }
}

object BackendServer {
    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()
    private var server: HttpServer? = null
    /** The bound port while running. */
    val port get() = server?.address?.port ?: 0
    lateinit var store: Store
        private set
    private val routes = Routes().apply {
        sessionRoutes(); shopRoutes(); menuRoutes(); orderRoutes(); tableRoutes(); checkoutRoutes()
        terminalRoutes(); reportRoutes(); crmRoutes(); printerRoutes(); serviceRoutes()
        shiftRoutes(); cashBoxRoutes(); reportDetailRoutes(); onlinePayRoutes(); subscriptionRoutes(); deliveryRoutes()
    }

    /** Starts on 127.0.0.1 (port 0 = a free one) with fresh state from the seed file; returns the port. */
    @JvmStatic
    @Synchronized
    fun start(port: Int): Int {
        stop()
        store = Store(readSeed())
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * From a shell, in the repository root (compiles, then serves until Ctrl-C):
     * mvn -B -o -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
     * PORT 0 or none = a free port. The bound URL is printed on stdout; start the app with
     * -Dapi.base_url=<that URL>.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: 0)
        println("backend stand-in listening on http://127.0.0.1:$port/")
    }

    private fun readSeed(): J {
        val path = System.getProperty("backend.seed")
        val file = if (path != null) File(path) else generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/backend/seed.json") }.firstOrNull { it.isFile }
            ?: error("stubs/backend/seed.json not found (set -Dbackend.seed=...)")
        return parse(file.readText())
    }

    fun parse(text: String): J =
        if (text.isBlank()) emptyMap() else gson.fromJson(text, object : TypeToken<Map<String, Any?>>() {}.type)

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            200 to answer(ex)
        } catch (e: Unauthorized) {
            401 to mapOf("code" to 401, "msg" to "token invalid", "reason" to "unauthorized")
        } catch (e: NotFound) {
            404 to mapOf("code" to 404, "msg" to "no such endpoint", "reason" to ex.requestURI.path)
        } catch (e: ApiError) {
            200 to mapOf("code" to e.code, "msg" to e.msg, "reason" to e.msg, "data" to e.data)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("code" to -1, "msg" to "server error", "reason" to e.toString())
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.add("x-tid", "standin-" + System.nanoTime())
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ex: HttpExchange): J {
        val path = ex.requestURI.path.trim('/')
        val (route, vars) = routes.find(ex.requestMethod, path) ?: throw NotFound()
        val params = LinkedHashMap<String, Any?>()
        ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            params[k] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.trimStart().startsWith("{")) parse(text) else emptyMap()
        params.putAll(body)
        val user = synchronized(store) {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val u = token?.let { store.tokens[it] }?.let { store.users[it] }
            if (u == null && !route.open) throw Unauthorized()
            u
        }
        val data = synchronized(store) { route.fn(Req(ex.requestMethod, path, params, body, vars, user)) }
        return mapOf("code" to 0, "msg" to "success", "reason" to "", "data" to data)
    }
}

// ---- small helpers over parsed JSON (numbers come as Long or Double) ----

fun Any?.str(): String = when (this) {
    null -> ""
    is Double -> if (this % 1.0 == 0.0) toLong().toString() else toString()
    else -> toString()
}

fun Any?.num(): Long = when (this) {
    is Number -> toLong()
    is String -> toLongOrNull() ?: toDoubleOrNull()?.toLong() ?: 0L
    else -> 0L
}

fun J.s(k: String) = this[k].str()
fun J.l(k: String) = this[k].num()
fun J.i(k: String) = l(k).toInt()
fun J.b(k: String): Boolean = when (val v = this[k]) {
    is Boolean -> v
    is String -> v == "true"
    is Number -> v.toInt() != 0
    else -> false
}

@Suppress("UNCHECKED_CAST")
fun J.m(k: String): J = this[k] as? J ?: emptyMap()

@Suppress("UNCHECKED_CAST")
fun J.list(k: String): List<J> = (this[k] as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { it as J } ?: emptyList()

fun J.strs(k: String): List<String> = when (val v = this[k]) {
    is List<*> -> v.map { it.str() }
    is String -> if (v.isEmpty()) emptyList() else v.split(',')
    else -> emptyList()
}

/** Deep copy of seed JSON into mutable maps and lists, so state can change. */
@Suppress("UNCHECKED_CAST")
fun <T> deep(v: T): T = when (v) {
    is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k.toString()] = deep(x) } } as T
    is List<*> -> v.mapTo(ArrayList()) { deep(it) } as T
    else -> v
}

/** Page of a list by page_num (from 1) and page_size; without page_size the whole list. */
fun page(p: J, all: List<Any?>): J {
    val size = p.i("page_size")
    val num = maxOf(1, p.i("page_num").takeIf { it > 0 } ?: p.i("page_index").takeIf { it > 0 } ?: 1)
    val items = if (size <= 0) all else all.drop((num - 1) * size).take(size)
    return mapOf("total" to all.size, "items" to items)
}

/**
 * Anchor paging: the anchor is the 1-based position of the next item; the first page comes with a
 * blank anchor or "1" (the CRM coupon lists send "1"); a blank anchor in the answer ends the list.
 */
fun anchorPage(p: J, all: List<Any?>): J {
    val from = maxOf(0, (p.s("anchor_id").toIntOrNull() ?: 1) - 1)
    val size = p.i("page_size").takeIf { it > 0 } ?: 20
    val next = from + size
    return mapOf("anchor_id" to if (next < all.size) (next + 1).toString() else "", "items" to all.drop(from).take(size), "total" to all.size)
}
