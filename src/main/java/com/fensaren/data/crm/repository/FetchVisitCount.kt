/*
 * Fetches the CRM visit count and turns every outcome into a BaseModel<CountModel>, reporting
 * failures to ErrorReporter. If the call returns, request details come from
 * RequestTrace.CurrentRequest. If it throws, they come from the HttpException's raw request, with
 * RequestTrace as the fallback. A 401 ends the session only when the rejected request's token
 * matches SessionCache.userToken. Other failures are converted by ApiException and reported as
 * "phase 1", and non-zero result codes are reported as "phase 2". Each report path clears
 * RequestTrace only after reading it.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ApiException
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

// 上报时只保留 token 首尾少量字符，避免完整 token 外泄
private fun maskToken(token: String?): String? =
    token?.let { if (it.length <= 8) "*".repeat(it.length) else it.take(4) + "****" + it.takeLast(4) }

suspend fun CRMRepository.fetchVisitCount(map: Map<String, Any>) : BaseModel<CountModel>{
    var sourceUrl: String? = null
    var sourceMethod: String? = null
    var requestBodyStr: String? = null
    // Definitely assigned after the try, because the catch block cannot fall through.
    val result: BaseModel<CountModel>
    try {
        result = crmApi.getVisitCount(params = map)
        val currentReq = RequestTrace.CurrentRequest
        sourceUrl = currentReq.url()
        sourceMethod = currentReq.method()
        requestBodyStr = currentReq.body()
    } catch (e: Throwable) {
        // Cancellation must keep propagating; every other Throwable becomes a returned error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is retrofit2.HttpException) {
            val httpReq = e.response()?.raw()?.request
            sourceUrl = httpReq?.url?.toString()
            sourceMethod = httpReq?.method
            requestBodyStr = try {
                httpReq?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val raw = buffer.readString(Charsets.UTF_8)
                    // At most 8192 characters are kept, followed by the truncation marker, and a
                    // failure while writing the body yields null instead of aborting the report.
                    if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
                }
            } catch (ex: Exception) { null }
        }
        // This is reached for non-HTTP failures, or when the HttpException carries no raw request
        // url.
        if (sourceUrl == null) {
            val trace = RequestTrace.CurrentRequest
            sourceUrl = trace.url()
            sourceMethod = trace.method()
            requestBodyStr = trace.body()
        }
        // 仅当请求token与当前token一致时才认定token失效，否则视为旧请求的401
        if (e is retrofit2.HttpException && e.code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = com.fensaren.project_common.cache.SessionCache.userToken
            // A null request token never matches, and an empty current token also falls through to
            // the report, so only a live, matching token calls onUnauthorized.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    tag = "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (sourceUrl ?: ""),
                        "requestMethod" to (sourceMethod ?: ""),
                        "requestBody" to (requestBodyStr ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        var xtid: String? = null
        var errorBodyStr: String? = null
        if (e is retrofit2.HttpException) {
            xtid = e.response()?.headers()?.get("x-tid")
            errorBodyStr = try {
                val source = e.response()?.errorBody()?.source()
                if (source != null) {
                    source.use {
                        val buffer = okio.Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // When contentLength is -1 (unknown), up to 8192 bytes are read; a known
                        // length below 8192 is used as is.
                        val limit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        source.read(buffer, limit)
                        buffer.readUtf8()
                    }
                } else null
            } catch (ex: Exception) {
                null
            }
        }
        // ApiException classifies the Throwable, and toResponse supplies the code and msg that are
        // both reported and returned.
        val apiEx = ApiException.from(e)
        val errorResponse = apiEx.toResponse()
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to errorBodyStr,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xtid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (sourceUrl ?: ""),
                "requestMethod" to (sourceMethod ?: ""),
                "requestBody" to (requestBodyStr ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
    // Business failures arrive as a normal response with a non-zero code and are reported with the
    // server's reason and data.
    if (result.code != 0) {
        val currentReq = RequestTrace.CurrentRequest
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to currentReq.xid(),
                "requestUrl" to (sourceUrl ?: ""),
                "requestMethod" to (sourceMethod ?: ""),
                "requestBody" to (requestBodyStr ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Cleared after xid() has been read into the report.
        currentReq.clear()
    }
    return result
}
