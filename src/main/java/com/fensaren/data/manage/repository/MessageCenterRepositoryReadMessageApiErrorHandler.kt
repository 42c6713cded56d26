/*
 * Wraps api.readMessage with the same error reporting as the token call, written as an extension
 * that uses the repository's internal api. It rethrows only coroutine cancellation. Any other thrown error
 * becomes an ApiException response model, and a non-zero response code is returned as it is. Both
 * cases upload an apiError event built from the shared RequestTrace.current, which is cleared
 * afterwards. A 401 for the current token logs out, and maskToken comes from the repository file.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

// Calls readMessage and reports failed requests to the event log
suspend fun MessageCenterRepository.readMessageWithApiErrorHandler(
    params: Map<String, Any?>
): BaseModel<Any?> {
    // These are kept outside the try so both report paths can log them; a null value appears as an
    // empty string.
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val request = try {
        val response = api.readMessage(params)
        // Request details are captured from the trace immediately after success, before any clear.
        val trace = RequestTrace.current
        url = trace.url()
        method = trace.method()
        body = trace.body()
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (isHttpException) {
            // On an HTTP error, the request attached to the raw response supplies url, method and
            // body.
            val reqHeader = (e as HttpException).response()?.raw()?.request
            url = reqHeader?.url?.toString()
            method = reqHeader?.method
            // Body text over 8192 chars is cut to 8192 plus "...(truncated)"; a failed write gives
            // null.
            body = try {
                reqHeader?.body?.let { reqBody ->
                    val buffer = Buffer()
                    reqBody.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                }
            } catch (e: Exception) {
                null
            }
        }
        // When no url was recovered, as for thrown IO errors, the trace supplies all three values.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }
        val (xTid, httpMsg) = if (isHttpException) {
            val httpException = e as HttpException
            // A 401 for the current token ends the session; stale or empty ones are only logged
            if (httpException.code() == 401) {
                val reqHeader = httpException.response()?.raw()?.request
                val reqToken = reqHeader?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Logout needs an exact match with a non-empty cached token, so a stale or
                // tokenless request only produces an Exception event.
                if (reqToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(reqToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            // x-tid from the error response becomes the reported xid when present.
            val xTidValue = httpException.response()?.headers()?.get("x-tid")
            val httpMsgValue = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // An unknown length (-1) asks for up to 8192 bytes, and a known one asks for
                    // at most that many.
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
            xTidValue to httpMsgValue
        } else {
            null to null
        }
        // The returned error model comes from ApiException, so the caller sees a BaseModel in
        // every case.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse()
        val typeName = apiException.type.name
        val causeName = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (isHttpException) (e as HttpException).code() else ""),
            "code" to errResponse.code,
            "msg" to errResponse.msg,
            "httpMsg" to httpMsg,
            "type" to typeName,
            "cause" to causeName,
            "xid" to (xTid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // Clearing happens after the report so its xid and request data are still readable.
        RequestTrace.current.clear()
        return errResponse
    }
    // This is a completed call with a non-zero code; it is reported with reason and data and then
    // returned unchanged.
    if (request.code != 0) {
        val trace = RequestTrace.current
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to request.code,
            "msg" to request.msg,
            "reason" to request.reason,
            "data" to request.data,
            "xid" to trace.xid(),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        trace.clear()
    }
    return request
}
