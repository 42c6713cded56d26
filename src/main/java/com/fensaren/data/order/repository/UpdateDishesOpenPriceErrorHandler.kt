/*
 * Sends one request that changes a dish's open price or weight, and always returns a BaseModel
 * instead of throwing, except on cancellation. invoke builds the parameter map, calls the order
 * API, and then reads the URL, method and body of the request from RequestTrace.current. Any other
 * thrown error goes to handleError. handleError rebuilds the request details from the
 * HttpException's raw request or from the trace, may clear the session on a 401, and maps the
 * error through ApiException. The trace is shared per-call state: it is read before it is cleared,
 * and it is cleared after each logged failure.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * openPrice and weight are optional, so one call may carry either of them, both, or neither.
 */
internal class UpdateDishesOpenPriceErrorHandler(
    private val shopId: String,
    private val orderId: String,
    private val dishId: String,
    private val openPrice: Long?,
    private val weight: Double?,
    private val repository: OrderRepository
) {
    /**
     * The server's BaseModel is returned as is, even when its code is non-zero. Only a thrown
     * exception yields a response built by handleError.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        // These stay null when the API call throws, because they are assigned only after it
        // returns. In that case handleError recovers them from the exception or the trace.
        var reqUrl: String? = null
        var reqMethod: String? = null
        val reqBody: String?
        val result: BaseModel<Any>
        try {
            val params = mutableMapOf<String, Any>(
                "shop_id" to shopId,
                "order_id" to orderId,
                "dishes_item_id" to dishId,
            )
            // A key is added only for a non-null value, so a null openPrice leaves open_price out
            // of the request rather than sending null.
            openPrice?.apply {
                params["open_price"] = this
            }
            weight?.apply {
                params["weight"] = this
            }
            result = repository.orderApi.updateDishesOpenPrice(params)
            // These reads are inside try, so a failure while reading the trace also goes to
            // handleError.
            reqUrl = RequestTrace.current.url()
            reqMethod = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            return handleError(throwable, reqUrl, reqMethod)
        }
        // Failures while reporting a non-zero code are not turned into an error response.
        val trace = RequestTrace.current
        // Code 0 counts as success. Any other code is logged as phase 2, which keeps it apart from
        // the phase 1 that handleError uses for thrown errors.
        if (result.code != 0) {
            val extras = mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            )
            ErrorReporter.report(
                "apiError",
                extras,
                upload = true
            )
            // The trace is cleared only for a non-zero code. After a successful call it is left
            // untouched.
            trace.clear()
        }
        return result
    }

    private fun handleError(throwable: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<Any> {
        throwable.printStackTrace()
        var xid: String? = null
        var httpMessage: String? = null
        var method: String? = requestMethod
        var body: String? = null
        var reqTokenPrefix: String? = null
        var currentToken: CharSequence? = null
        var url: String? = requestUrl

        // For an HTTP error, the raw OkHttp request replaces the passed-in URL and method. If that
        // request is missing, url becomes null and the trace fallback below runs.
        if (throwable is HttpException) {
            val reqRaw = throwable.response()?.raw()?.request
            url = reqRaw?.url?.toString()
            method = reqRaw?.method
            body = reqRaw?.body?.let { body -> readBody(body) }
        }

        // A non-HTTP error, such as a network failure, has no raw request, so the details come
        // from RequestTrace instead.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }

        if (throwable is HttpException) {
            // A 401 clears the session only when the request's bearer token equals the cached
            // token and that token is non-empty. A 401 for a request sent with an older or empty
            // token is only logged, with both tokens masked, so it cannot end a newer session.
            if (throwable.code() == 401) {
                val req = throwable.response()?.raw()?.request
                reqTokenPrefix = req?.header("Authorization")?.removePrefix("Bearer ")
                currentToken = TokenCache.currentToken()
                if (reqTokenPrefix == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    val extras = mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(reqTokenPrefix),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                    ErrorReporter.report(
                        "Exception",
                        extras
                    )
                }
            }
            // When the x-tid response header is present, it takes precedence over the trace's xid
            // in the log below.
            xid = throwable.response()?.headers()?.get("x-tid")
            httpMessage = try {
                throwable.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes of the error body are read. A length of 300 reads 300, a
                    // length of 20000 reads 8192, and an unknown length of -1 also reads 8192.
                    val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
                    val toRead = if (len >= 0) minOf(8192L, len) else 8192L
                    source.read(buffer, toRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }

        // Callers get this mapped BaseModel for every thrown failure but a cancellation, never the
        // exception itself.
        val wrapped = ApiException.from(throwable)
        val resp: BaseModel<Any> = wrapped.toResponse()
        val extras = mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to (if (throwable is HttpException) throwable.code() else ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMessage,
            "type" to wrapped.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        ErrorReporter.report("apiError", extras, upload = true)
        // The trace is always cleared here, unlike invoke, which clears it only for a non-zero
        // code.
        RequestTrace.current.clear()
        return resp
    }

    // Only a short prefix of a token goes into the log.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.isEmpty()) "" else if (it.length > 6) it.substring(0, 6) + "***" else "***" }

    /**
     * Writes the body into a buffer and decodes it as UTF-8. Text longer than 8192 characters is
     * cut to its first 8192 plus a marker, and any write or decode error returns null, so logging
     * still goes ahead.
     */
    private fun readBody(body: RequestBody): String? {
        return try {
            val charset = Charsets.UTF_8
            val buffer = Buffer()
            body.writeTo(buffer)
            val raw = buffer.readString(charset)
            if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
        } catch (e: Exception) {
            null
        }
    }
}
