/*
 * Fetches the special operation report with a caller-supplied parameter map and always returns a
 * BaseModel except on cancellation, logging any other failure with its request details. A
 * successful call records the URL, method and body from RequestTrace.current; a nonzero code is
 * then logged as phase 2 before the trace is reset. A thrown error is handled in the getOrElse
 * branch: request details are taken from the HttpException's raw request or from the trace, and a
 * 401 clears the session only when it was sent with the current token. The error is then turned
 * into a model by ApiException, logged as phase 1 and returned.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 特殊操作报表
 */
internal suspend fun ReportRepository.getSpecialOperationReport(
        params: Map<String, Any>
    ): BaseModel<SpecialOperationReportModel> {
        // Taken from the request trace after the call, or from the failed HTTP request
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBodyPreview: String? = null

        return runCatching {
            // The params map is passed through as is; this function neither validates nor adds
            // keys.
            val response = ReportNetSource.getReportApi(null).getSpecialOperationReport(params)
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            // These values are read before leaving the block because the trace is shared and a
            // later request could overwrite it.
            requestBodyPreview = trace.body()
            response
        }.onSuccess { response ->
            val trace = RequestTrace.current
            // Only a nonzero business code is logged; the response is returned to the caller
            // either way.
            if (response.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to trace.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBodyPreview ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The reset is tied to the error log, so successful responses keep the trace.
                trace.clear()
            }
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            error.printStackTrace()
            // The cast yields null for non-HTTP failures, which skips every branch below that
            // needs a status, headers or an error body.
            val http = error as? HttpException
            val httpRequest = http
                ?.response()
                ?.raw()
                ?.request

            if (http != null) {
                requestUrl = httpRequest?.url?.toString()
                requestMethod = httpRequest?.method
                // A request without a body leaves the preview null; a failure during writeTo is
                // also turned into null by runCatching.
                requestBodyPreview = httpRequest?.body?.let { body ->
                    runCatching {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        val limit = 8 * 1024
                        // Long bodies are cut to 8 * 1024 = 8192 characters; for example, 9000
                        // characters become 8192 plus the marker.
                        if (text.length > limit) text.substring(0, limit) + "...(truncated)" else text
                    }.getOrNull()
                }
            }

            // The trace fills in details when the error had no HTTP request attached.
            if (requestUrl == null) {
                val trace = RequestTrace.current
                requestUrl = trace.url()
                requestMethod = trace.method()
                requestBodyPreview = trace.body()
            }

            // A 401 only ends the session when it was sent with the current token
            if (http?.code() == 401) {
                val requestToken = httpRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A stored token that is empty never matches, so a 401 received with no token only
                // logs and leaves the session alone.
                val validState = requestToken == currentToken && currentToken.isNotEmpty()
                if (validState) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBodyPreview ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }

            // This header value is used as the log's xid ahead of the trace's own id.
            val xTid = http
                ?.response()
                ?.headers()
                ?.get("x-tid")

            // Reads at most 8 KB of the error body
            val httpMsg = http
                ?.response()
                ?.errorBody()
                ?.let { errorBody ->
                    runCatching {
                        errorBody.source().use { source ->
                            val buffer = Buffer()
                            // A negative length means unknown and gets the 8192 cap, as does
                            // anything larger; lengths from 0 to 8192 are read in full.
                            val limit = when (val contentLength = errorBody.contentLength()) {
                                in 0..8192 -> contentLength
                                else -> 8192L
                            }
                            source.read(buffer, limit)
                            // The source is closed by use; a read or decode failure makes httpMsg
                            // null.
                            buffer.readUtf8()
                        }
                    }.getOrNull()
                }

            // ApiException decides the returned code and message, whatever kind of error was
            // thrown.
            val network = ApiException.from(error)
            val model = network.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to error.javaClass.simpleName,
                    "e.code" to (http?.code() ?: ""),
                    "code" to model.code,
                    "msg" to model.msg,
                    "httpMsg" to httpMsg,
                    "type" to network.type.name,
                    "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xTid ?: RequestTrace.current.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBodyPreview ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )

            // The reset happens only after the phase 1 log has read the trace's xid and request
            // fields.
            RequestTrace.current.clear()

            return model
        }
    }
