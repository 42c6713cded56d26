/*
 * Fetches the count of unpaid in-store sub-orders for one shop and always returns a BaseModel
 * instead of throwing, except on cancellation. invoke calls the order API and copies the request
 * URL, method and body from RequestTrace.current. A non-zero code is logged. Any other thrown
 * error goes to handleFailure, which rebuilds the request details, clears the session on a
 * matching 401, logs, and converts the error through ApiException. Both error paths clear
 * RequestTrace.current after logging.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.CoroutineScope
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

@Suppress("TooGenericExceptionCaught")
class InStoreQuantityCall(
    private val repository: OrderRepository,
    private val shopId: String,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): BaseModel<SubOrderQuantityModel> {
        // These stay null when getOrderQuantity throws, because the also block never runs, so
        // handleFailure must find request details elsewhere.
        var url: String? = null
        var method: String? = null
        var body: String? = null
        val model = try {
            repository.orderApi.getOrderQuantity(
                mapOf(
                    "shop_id" to shopId,
                    "status" to "UNPAID",
                    "type" to "in-store"
                )
            ).also {
                // 读取快捷访问
                val info = RequestTrace.current
                url = info.url()
                method = info.method()
                body = info.body()
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // 已取到的 URL / 方法交给失败流程
            return handleFailure(t, url, method)
        }
        // A non-zero code is a business error inside a successful HTTP reply; it is logged with
        // phase 2 and the model is still returned unchanged.
        if (model.code != 0) {
            val info = RequestTrace.current
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to info.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            info.clear()  // 成功流程内清理
        }
        return model
    }

    @Suppress("NestedBlockDepth", "SwallowedException")
    private fun handleFailure(t: Throwable, url: String?, method: String?): BaseModel<SubOrderQuantityModel> {
        t.printStackTrace()
        val isHttp = t is HttpException
        val code = (t as? HttpException)?.code()
        // When present, this header's value is logged as xid in place of the trace's xid.
        val headerXid = (t as? HttpException)?.response()?.headers()?.get("x-tid")

        // 提取请求 URL / 方法 / Body
        var rawUrl: String? = url
        var rawMethod: String? = method
        var rawBody: String? = null
        // For HTTP errors the request comes from the raw response and replaces the url and method
        // passed in; a request without a body leaves rawBody null.
        if (t is HttpException) {
            val request = t.response()?.raw()?.request
            rawUrl = request?.url?.toString()
            rawMethod = request?.method
            rawBody = try {
                request?.body?.let { rb ->
                    val buffer = Buffer()
                    rb.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // A 10000-character body keeps its first 8192 characters plus the truncation
                    // marker.
                    if (text.length > 8 * 1024) text.substring(0, 8 * 1024) + "...(truncated)" else text
                }
            } catch (_: Exception) {
                null
            }
        }
        // 未取到请求 URL 时，从快捷访问取
        if (rawUrl == null) {
            val info = RequestTrace.current
            rawUrl = info.url()
            rawMethod = info.method()
            rawBody = info.body()
        }
        // 处理 401
        if (t is HttpException && t.code() == 401) {
            // Only a 401 whose bearer token equals the current non-empty cached token clears the
            // session; a 401 sent with another or missing token is just logged and the current
            // session is kept.
            val requestToken = t.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (rawUrl ?: ""),
                        "requestMethod" to (rawMethod ?: ""),
                        "requestBody" to (rawBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        // 解析错误体
        var httpMsg: String? = null
        if (isHttp) {
            httpMsg = readHttpMessage(t as HttpException)
        }
        // The response built here supplies the code and msg that are both logged and returned to
        // the caller.
        val apiEx = ApiException.from(t)
        val response = apiEx.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to (t::class.java.simpleName),
                "e.code" to (code ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (headerXid ?: RequestTrace.current.xid()),
                "requestUrl" to (rawUrl ?: ""),
                "requestMethod" to (rawMethod ?: ""),
                "requestBody" to (rawBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.current.clear()  // 失败末尾清理
        return response
    }

    // 日志中只保留令牌末尾几位
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.isEmpty()) "" else "****" + it.takeLast(4) }

    @Suppress("TooGenericExceptionCaught")
    private fun readHttpMessage(http: HttpException): String? {
        val responseBody = http.response()?.errorBody() ?: return null
        return try {
            responseBody.source().use { source ->
                val buffer = Buffer()
                // The read is capped at 8 * 1024 bytes: a declared length of 300 caps it at 300,
                // and an unknown length (-1) falls back to the cap.
                val limit = if (responseBody.contentLength() >= 0) {
                    minOf(8 * 1024L, responseBody.contentLength())
                } else 8 * 1024L
                // One read may return fewer bytes than the limit, so httpMsg can be only a prefix
                // of the error body; any read failure gives null.
                source.read(buffer, limit)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}
