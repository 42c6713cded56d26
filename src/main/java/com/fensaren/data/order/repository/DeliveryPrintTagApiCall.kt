/*
 * Sends a delivery print tag request and gives the caller a BaseModel whether the server rejects
 * the request or the call throws. A returned response with a non-zero code is reported as phase 2
 * using the trace in RequestTrace. A thrown error has its request details rebuilt from the HTTP
 * error or from RequestTrace, gets its 401 checked against the stored session token, and is then
 * mapped by ApiException and reported as phase 1. RequestTrace.CurrentRequest is shared across
 * calls and is cleared once a failure has been reported.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except on cancellation: any other Throwable from the call is reported and turned
 * into a BaseModel by ApiException, so callers check code instead of catching.
 */
suspend fun CloudPrinterRepository.deliveryPrintTagApiCall(params: Map<String, Any>): BaseModel<Any> {
    // A null capturedUrl after the HttpException branch tells the catch block to read the trace
    // instead.
    var capturedUrl: String? = null
    var capturedMethod: String? = null
    var capturedBody: String? = null

    try {
        val response = cloudPrinterApi.deliveryPrintTag(params)
        // The trace is taken once the API call has finished, so it describes the request just
        // made.
        val currentRequest = RequestTrace.CurrentRequest
        capturedUrl = currentRequest.url()
        capturedMethod = currentRequest.method()
        capturedBody = currentRequest.body()

        // Non-zero means the server answered but refused. That answer is still returned as is,
        // after a report marked phase 2.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to currentRequest.xid(),
                    "requestUrl" to (capturedUrl ?: ""),
                    "requestMethod" to (capturedMethod ?: ""),
                    "requestBody" to (capturedBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // A successful code 0 skips this, so the trace is cleared only when something was
            // reported.
            currentRequest.clear()
        }
        return response
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Cancellation is rethrown ahead of the general handler so a cancelled coroutine is not
        // turned into a result.
        throw e
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is retrofit2.HttpException) {
            // The URL and method are taken from the request OkHttp actually sent, as attached to
            // the failed response.
            capturedUrl = e.response()?.raw()?.request?.url?.toString()
            capturedMethod = e.response()?.raw()?.request?.method
            // Any exception while copying the request body is swallowed, so building the report
            // cannot fail the error path.
            capturedBody = try {
                e.response()?.raw()?.request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 chars are cut to 8192 and marked "...(truncated)";
                    // for example, 9000 chars become 8192 plus the marker.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (e: Exception) { null }
        }
        
        // This is reached for non-HTTP failures, or when the error response carried no request
        // URL.
        if (capturedUrl == null) {
            val currentRequest = RequestTrace.CurrentRequest
            capturedUrl = currentRequest.url()
            capturedMethod = currentRequest.method()
            capturedBody = currentRequest.body()
        }

        // 401 Token 校验
        if (e is retrofit2.HttpException && e.code() == 401) {
            // The token comes from the failed request's own header, not from the current session.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // The session is dropped only when the rejected token equals the non-empty stored
            // token. A mismatch means the request used another token, so the 401 is only logged,
            // with each token reduced to its last four chars.
            if (requestToken == currentToken && !currentToken.isNullOrEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        // only the token tails are reported
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to currentToken?.let { "***" + it.takeLast(4) },
                        "requestUrl" to (capturedUrl ?: ""),
                        "requestMethod" to (capturedMethod ?: ""),
                        "requestBody" to (capturedBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        var xid: String? = null
        var httpMessage: String? = null
        var httpCode: Int? = null

        if (e is retrofit2.HttpException) {
            httpCode = e.code()
            // A trace id from the x-tid response header wins over RequestTrace's xid, which fills
            // in below when the header is missing.
            xid = e.response()?.headers()?.get("x-tid")
            httpMessage = try {
                val errorBody = e.response()?.errorBody()
                val source = errorBody?.source()
                if (errorBody != null && source != null) {
                    // use closes the error body source once read, even when the read throws.
                    source.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = errorBody.contentLength()
                        // The read is capped at 8192 bytes: a length of 120 reads 120, while a
                        // length of 50000 or an unknown length of -1 reads 8192.
                        val readCount = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        source.read(buffer, readCount)
                        buffer.readUtf8()
                    }
                } else null
            } catch (ex: Exception) { null }
        }

        // The error is mapped once, and the resulting model is both put in the report and returned
        // to the caller.
        val apiException = ApiException.from(e)
        val responseData = apiException.toResponse()
        val baseExtra = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpCode ?: ""),
            "code" to responseData.code,
            "msg" to responseData.msg,
            "httpMsg" to httpMessage,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (capturedUrl ?: ""),
            "requestMethod" to (capturedMethod ?: ""),
            "requestBody" to (capturedBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )

        ErrorReporter.report(
            "apiError",
            baseExtra,
            upload = true
        )
        
        // The trace is reset after the report so a later failure does not fall back to this
        // request's details.
        RequestTrace.CurrentRequest.clear()
        return responseData
    }
}
