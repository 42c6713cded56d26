/*
 * Wraps the cloud printer list request so the caller gets a BaseModel back. On a normal return, a
 * non-zero server code is reported as phase 2 with the URL, method and body taken from
 * RequestTrace, and the response is passed through unchanged. On a thrown error, the request
 * details come from a retrofit HttpException when there is one, and from RequestTrace otherwise. A
 * 401 then either goes to SessionManager or is logged as ignored, and ApiException turns the error
 * into the returned model after a phase 1 report. RequestTrace.CurrentRequest is shared state that
 * is read here and cleared after each error report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Same flow as deliveryPrintTagApiCall. Every Throwable except a cancellation ends as a returned
 * BaseModel, so no other exception reaches the caller.
 */
suspend fun CloudPrinterRepository.getCloudPrinterListApiCall(params: Map<String, Any>): BaseModel<CloudPrinterListModel> {
    // These start null so the catch block can tell whether anything was captured before the
    // failure. A null capturedUrl later triggers the RequestTrace fallback.
    var capturedUrl: String? = null
    var capturedMethod: String? = null
    var capturedBody: String? = null

    try {
        val response = cloudPrinterApi.getCloudPrinterList(params)
        // RequestTrace is read only after the call returns, so it reflects what the API call
        // recorded for this request.
        val currentRequest = RequestTrace.CurrentRequest
        capturedUrl = currentRequest.url()
        capturedMethod = currentRequest.method()
        capturedBody = currentRequest.body()

        // Code 0 counts as success. Any other code is a server-side failure that still returns
        // normally; it is tagged phase 2 to set it apart from thrown errors, which are reported as
        // phase 1.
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
            // Cleared only after a non-zero code has been reported; on code 0 the trace is left in
            // place.
            currentRequest.clear()
        }
        return response
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps coroutine cancellation working, because converting it into
        // a BaseModel would let a cancelled caller carry on.
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is retrofit2.HttpException) {
            // The raw OkHttp request attached to the error response gives the URL and method that
            // were actually sent.
            capturedUrl = e.response()?.raw()?.request?.url?.toString()
            capturedMethod = e.response()?.raw()?.request?.method
            // Writing the request body into a buffer can throw. Such a failure must not escape the
            // catch block, so it just leaves the body null.
            capturedBody = try {
                e.response()?.raw()?.request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // A 10000-char body is reported as its first 8192 chars followed by
                    // "...(truncated)"; a 500-char body is kept whole.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (e: Exception) { null }
        }
        
        // Non-HTTP errors, and HTTP errors whose raw request gave no URL, fall back to the trace
        // recorded for the current request.
        if (capturedUrl == null) {
            val currentRequest = RequestTrace.CurrentRequest
            capturedUrl = currentRequest.url()
            capturedMethod = currentRequest.method()
            capturedBody = currentRequest.body()
        }

        // 401 Token 校验
        if (e is retrofit2.HttpException && e.code() == 401) {
            // The failed request's Authorization header, minus "Bearer ", is compared with the
            // token stored now.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Only a 401 for the token still in use ends the session. A 401 carrying a different
            // token, or arriving when no token is stored, is only reported, so a request sent
            // before the token changed cannot end the current session.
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
            // The x-tid response header is used as the trace id; the xid from RequestTrace serves
            // only when this header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMessage = try {
                val errorBody = e.response()?.errorBody()
                val source = errorBody?.source()
                if (errorBody != null && source != null) {
                    source.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = errorBody.contentLength()
                        // With a content length of 300 this asks for 300 bytes; with 20000, or an
                        // unknown (negative) length, it asks for 8192. One read may return fewer
                        // bytes than requested.
                        val readCount = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        source.read(buffer, readCount)
                        buffer.readUtf8()
                    }
                } else null
            } catch (ex: Exception) { null }
        }

        // The same model is reported and returned, so the caller sees the code and msg that were
        // logged.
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
        
        // Clearing here stops the next failing call from picking up this request's URL, method or
        // body in its fallback.
        RequestTrace.CurrentRequest.clear()
        return responseData
    }
}
