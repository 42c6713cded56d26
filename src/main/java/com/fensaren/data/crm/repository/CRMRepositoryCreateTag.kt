/*
 * Posts a parameter map that creates a tag to the CRM API on the IO dispatcher and returns a
 * BaseModel<Any> for any outcome except cancellation, which is rethrown. The steps match the
 * customer-creation call. It first captures the request details, then compares tokens on a 401,
 * reads a size-limited error body, and finally reports. A thrown error yields a phase-1 report and
 * a response built by ApiException. A reply with a non-zero code yields a phase-2 report and is
 * passed through as is.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Both report maps read these three nullable locals, which either the success path or the catch
 * block fills.
 */
suspend fun CRMRepository.createTag(params: Map<String, Any>): BaseModel<Any> = withContext(Dispatchers.IO) {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        // RequestTrace is read only once this call has returned, so on success the captured
        // details belong to this request.
        val response = crmApi.createTag(params)
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        response
    } catch (e: Throwable) {
        // Cancellation must propagate; otherwise a cancelled coroutine would be reported and
        // answered as an API error.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var httpMsg: String? = null
        var xid: String? = null

        if (e is HttpException) {
            // 提取真实请求信息
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    // Any failure while writing the body into the buffer leaves requestBody null
                    // instead of hiding the original exception.
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 characters are cut there; 9000 characters become
                    // 8192 plus the truncated marker.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }

        // 如果 HttpException 中拿不到，降级到 RequestTrace
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 for the token now held ends the session. A missing header gives a
                // null requestToken, and an outdated token gives a mismatch; both cases are logged
                // with just the last six characters of each token and are otherwise ignored.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // only token suffixes are reported
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // When present, this header value is used in the report in place of RequestTrace's
            // xid.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // At most 8192 bytes are read: length -1 (unknown) reads 8192, 500 reads 500,
                    // 50000 reads 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // Classifying the throwable here lets callers receive a BaseModel rather than an
        // exception.
        val ex = ApiException.from(e)
        val response: BaseModel<Any> = ex.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        // This return ends the whole withContext block, so the phase-2 check below never runs for
        // a thrown error.
        return@withContext response
    }
    // A non-zero code means the server answered with an error; it is reported and then returned to
    // the caller as it is.
    if (result.code != 0) {
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }
    // A code of 0 skips reporting and leaves RequestTrace uncleared.
    result
}
