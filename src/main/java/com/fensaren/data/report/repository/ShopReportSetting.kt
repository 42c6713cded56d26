/*
 * Fetches the report settings for a list of shops and always returns a BaseModel, logging any
 * failure together with the request that caused it. The API call runs inside runCatching. On
 * success, the URL, method and body are copied from RequestTrace.current; a nonzero business code
 * is then logged as phase 2 and the trace is reset. On a thrown error, request details come from
 * the HttpException's raw request or, failing that, from the trace. A 401 may clear the session,
 * and the error is mapped through ApiException into a model that is logged as phase 1 and
 * returned. RequestTrace.current is shared state, so it is read right after the call and reset
 * once a failure has been logged.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ShopReportSettingModel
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
 * 店铺报表配置
 */
internal suspend fun ReportRepository.getShopReportSetting(
        shopIdList: List<String>
    ): BaseModel<ShopReportSettingModel> {
        // The ids are sent under a single key; an empty list is passed through unchanged, with no
        // check here.
        val requestBody = mapOf(
            "shop_id_list" to shopIdList
        )
        // Taken from the request trace after the call, or from the failed HTTP request
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBodyPreview: String? = null

        return runCatching {
            val response = ReportNetSource.getReportApi(null).getShopReportSetting(requestBody)
            val trace = RequestTrace.current
            // These values are captured immediately after the call so that the success branch can
            // log the request that produced this response.
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBodyPreview = trace.body()
            response
        }.onSuccess { response ->
            val trace = RequestTrace.current
            // Code 0 is returned without logging; any other code is still returned to the caller,
            // but only after being logged.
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
                // The trace is reset only after an error log, so a successful call leaves it
                // untouched.
                trace.clear()
            }
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            error.printStackTrace()
            // Only HTTP status errors carry a request; for other errors http is null, and the
            // trace is the only source of request details.
            val http = error as? HttpException
            val httpRequest = http
                ?.response()
                ?.raw()
                ?.request

            if (http != null) {
                requestUrl = httpRequest?.url?.toString()
                requestMethod = httpRequest?.method
                // The body is written into a fresh buffer and decoded as UTF-8; if writing fails,
                // the preview becomes null instead of breaking the error handler.
                requestBodyPreview = httpRequest?.body?.let { body ->
                    runCatching {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        val limit = 8 * 1024
                        // For example, a 10000-character body keeps its first 8192 characters
                        // followed by the truncation marker.
                        if (text.length > limit) text.substring(0, limit) + "...(truncated)" else text
                    }.getOrNull()
                }
            }

            // This fallback covers non-HTTP errors and HTTP errors whose raw request gave no URL.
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
                // Both conditions matter: a 401 from a request made with an older token, or while
                // no token is stored, must not end the current session.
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

            // The server's x-tid header, when present, takes precedence over the trace's xid in
            // the log below.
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
                            // An unknown length (-1) or one over 8192 falls back to 8192; for
                            // example, contentLength 300 reads 300 bytes and 50000 reads 8192.
                            val limit = when (val contentLength = errorBody.contentLength()) {
                                in 0..8192 -> contentLength
                                else -> 8192L
                            }
                            // A single read may return fewer bytes than the limit, so the logged
                            // message can be shorter than the body.
                            source.read(buffer, limit)
                            buffer.readUtf8()
                        }
                    }.getOrNull()
                }

            // The returned model is built from the exception, so callers receive a BaseModel
            // rather than a thrown error.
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

            // The trace is reset after the log so the next request does not reuse this request's
            // details.
            RequestTrace.current.clear()

            return model
        }
    }
