/*
 * Fetches the print-oriented delivery order detail and hands back a BaseModel instead of a thrown
 * exception; only cancellation is rethrown. After a successful call it captures the URL, method and body that RequestTrace
 * recorded. When the call throws, it takes request details from the HttpException's raw request if
 * it can, and a 401 may clear the session. It then reads up to 8192 bytes of the error body and
 * reports the response built from ApiException as phase 1. A returned model whose code is not 0 is
 * reported as phase 2, and RequestTrace is cleared after either report.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/** Online order detail for printing **/
suspend fun OrderRepository.getOnlineOrderDetailForPrint(orderId: String) : BaseModel<DeliveryOrderDetailModel> {
    // These locals are written by the apply block after a successful call and read by the phase 2
    // report. The catch block may overwrite the URL and method.
    var originRequestUrl: String? = null
    var originRequestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        orderApi.getOnlineOrderDetailForPrint(orderId)
            .apply {
                // RequestTrace is read straight after the call returns and before anything clears
                // it, so the values describe this request.
                val traceInfo = RequestTrace
                originRequestUrl = traceInfo.url()
                originRequestMethod = traceInfo.method()
                requestBody = traceInfo.body()
            }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // This local is kept apart from requestBody because only the catch path and its reports
        // use it. Phase 2 logs requestBody instead.
        var originRequestBody: String? = null

        if (e is HttpException) {
            // 优先从 HttpException 的响应中获取原始请求信息
            val request = e.response()?.raw()?.request
            originRequestUrl = request?.url?.toString()
            originRequestMethod = request?.method
            // Writing the RequestBody into an okio Buffer serializes it. Text longer than 8*1024 =
            // 8192 characters is cut to 8192 and given a "...(truncated)" suffix. A failed write
            // yields null, so error handling itself never fails here.
            originRequestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val code = buffer.readString(Charsets.UTF_8)
                    if (code.length > 8*1024) {
                        "${code.substring(0, 8*1024)}...(truncated)"
                    } else {
                        code
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }

        // RequestTrace fills the gaps when the throwable is not an HttpException or its response
        // carried no request, for example a connection failure before any response.
        if (originRequestUrl == null) {
            val traceInfo = RequestTrace
            originRequestUrl = traceInfo.url()
            originRequestMethod = traceInfo.method()
            originRequestBody = traceInfo.body()
        }

        var xid: String? = null
        var responseBody: String? = null
        if (e is HttpException) {
            // A 401 clears the session only when the sent token (minus a leading "Bearer ") equals
            // the current cached token and that token is non-empty. A 401 sent with an older or
            // missing token is only logged, with both tokens masked to their first 6 characters.
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty() == true) {
                    // 请求的token和当前token相同
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "${it.take(6)}***" },
                            "currentToken" to "${currentToken.take(6)}***",
                            "requestUrl" to (originRequestUrl ?: ""),
                            "requestMethod" to (originRequestMethod ?: ""),
                            "requestBody" to (originRequestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }

            // The trace id comes from the error response's x-tid header. When it is absent, the
            // phase 1 report uses RequestTrace.current.xid().
            xid = e.response()?.headers()?.get("x-tid")

            responseBody = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes are requested. A length of 300 reads 300, 20000 reads
                    // 8192, and an unknown length of -1 reads 8192. `use` closes the source, and
                    // any exception leaves responseBody null.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0) {
                        minOf(8192L, contentLength)
                    } else {
                        8192L
                    }
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // The built response replaces the throwable, and this non-local return skips the phase 2
        // check below.
        val exp = ApiException.from(e)
        return exp.toResponse().apply {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to code,
                    "msg" to msg,
                    "httpMsg" to responseBody,
                    "type" to exp.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.current.xid()),
                    "requestUrl" to (originRequestUrl ?: ""),
                    "requestMethod" to (originRequestMethod ?: ""),
                    "requestBody" to (originRequestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
        }.also {
            RequestTrace.clear()
        }
    }
    return result.apply {
        // A completed call with a non-zero code counts as an API-level error and is logged with
        // the server's code, msg, reason and data. When code is 0 the model is returned as is and
        // RequestTrace is not cleared.
        if (code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (originRequestUrl ?: ""),
                    "requestMethod" to (originRequestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            RequestTrace.clear()
        }
    }
}
