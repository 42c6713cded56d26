/*
 * Fetches the customer list for the given query map and returns the API's BaseModel as received,
 * adding only logging and session side effects. When a call throws, it first collects the request
 * URL, method and body. These come from the HttpException's raw request when there is one, and
 * otherwise from RequestTrace.CurrentRequest. A 401 then reaches SessionManager.onUnauthorized
 * only when it was sent with the token held in SessionCache.userToken. The HTTP error body and
 * x-tid header are read next, and the phase 1 report is built from them before CurrentRequest is
 * cleared.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Rethrows cancellation; every other failure, HTTP or not, becomes a BaseModel through ApiException and is logged
 * as phase 1. A reply whose code is not 0 is logged as phase 2.
 */
suspend fun CRMRepository.getCustomer(
        queryParams: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<BaseListModel<CustomerModel?>> =
        try {
    // The trailing also only reports; the response object itself is what the function returns,
    // including when its code is non-zero.
    crmApi.getCustomerList(queryParams)
        .also { response ->
            RequestTrace.CurrentRequest.let {
                val requestUrl = it.url()
                val requestMethod = it.method()
                val requestBody = it.body()
                // Code 0 counts as success here; any other value, positive or negative, is
                // reported with the request details taken from CurrentRequest.
                if (response.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        mutableMapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to it.xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true)
                    // CurrentRequest is cleared only after a phase 2 report; on a zero code its
                    // contents are left as they are.
                    it.clear()
                }
            }
        }
    } catch (e: Throwable) {
        // Because the catch takes Throwable, coroutine cancellation would otherwise become an
        // error reply and stop propagating to the caller.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (isHttpException) {
            val request = (e as HttpException).response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is serialized into an okio Buffer and decoded as UTF-8. Beyond 8192
            // characters it is cut, so a 10000-character body becomes its first 8192 characters
            // plus the truncation marker. Any failure while writing leaves the body null.
            requestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let { text ->
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ex: Exception) { null }
            }
        }
        // Used when the error is not an HttpException or its raw request gave no URL; all three
        // fields are then replaced from CurrentRequest together.
        if (requestUrl == null) {
            RequestTrace.CurrentRequest.let {
                requestUrl = it.url()
                requestMethod = it.method()
                requestBody = it.body()
            }
        }
        if (isHttpException && (e as HttpException).code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Only a 401 for the current, non-empty token invalidates the session
            if (requestToken != currentToken || currentToken.isEmpty()) {
                ErrorReporter.report(
                    "Exception",
                    mutableMapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + currentToken.takeLast(4),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
            } else {
                SessionManager.onUnauthorized()
            }
        }
        if(isHttpException) {
            xid = (e as HttpException).response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            val httpMsgString = try {
                errorBody?.source()?.use { src ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the read at 8192 bytes. A length of 20000 gives 8192, 300 gives 300,
                    // and an unknown length (-1) gives 8192.
                    val maxBytes = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    src.read(buffer, maxBytes)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
            httpMsg = httpMsgString
        }
        // The mapped reply carries the code and msg from ApiException, while "e.code" keeps the
        // raw HTTP status, or an empty string for non-HTTP failures.
        val apiException = ApiException.from(e)
        apiException.toResponse()
            .also {
                // The x-tid header read above takes precedence over the xid held by
                // CurrentRequest, which fills in for non-HTTP failures or replies without that
                // header.
                ErrorReporter.report(
                    "apiError",
                    mutableMapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if(isHttpException) (e as HttpException).code() else "",
                        "code" to it.code,
                        "msg" to it.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true)
                // Clearing happens after the report has read the xid and request fields from
                // CurrentRequest.
                RequestTrace.CurrentRequest.clear()
            }
    }
