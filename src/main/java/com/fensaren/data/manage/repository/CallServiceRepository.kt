/*
 * Wraps four call-service endpoints of CallServiceApi into Result values: the record detail, the
 * unhandled list, the unhandled total, and marking a record handled. Every public method sends its
 * call through the private request helper. That helper switches to the IO dispatcher and never
 * throws for a failed call; it returns a BaseModel carrying an error code instead. Each public
 * method then counts only code 0 with the data it needs as success, and turns anything else into a
 * CommonApiException. Thrown errors and non-zero codes are logged with upload along with the
 * request details from RequestTrace, and the trace is cleared after such logging.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.request.CallServiceApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * All network work goes through the injected CallServiceApi, and the class keeps no state of its
 * own between calls.
 */
class CallServiceRepository(internal val api: CallServiceApi) : NetSource {

    suspend fun fetchDetail(recordId: String): Result<CallServiceDetailModel> {
        val response = request { api.getCallServiceRecordDetail(recordId) }
        val data = response.data
        // Both checks are needed: a code-0 response with null data still fails, so callers never
        // receive a null detail.
        return if (response.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun fetchUnhandledList(shopId: String): Result<List<CallServiceListItemModel>?> {
        val response = request {
            // The status filter is fixed here, so callers choose only the shop; the total query
            // below sends the same map.
            api.getCallServiceRecordList(mutableMapOf("shop_id" to shopId, "status" to "unhandled"))
        }
        val data = response.data
        return if (response.code == 0 && data != null) {
            // Only the items list is passed on; any other fields of the list payload are dropped.
            Result.success(data.items)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun fetchUnhandledTotal(shopId: String): Result<Int> {
        val response = request {
            api.getCallServiceRecordList(mutableMapOf("shop_id" to shopId, "status" to "unhandled"))
        }
        val data = response.data
        return if (response.code == 0 && data != null) {
            Result.success(data.total)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Unlike the fetches, no payload is checked here: code 0 alone counts as success, reported as
     * success(null).
     */
    suspend fun markHandled(shopId: String, recordId: String): Result<Unit?> {
        val response = request {
            api.updateCallServiceRecordStatus(
                mutableMapOf("shop_id" to shopId, "record_id" to recordId, "status" to "handled")
            )
        }
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Runs the API call on the IO dispatcher, reports failed calls and turns thrown
     * errors into an error model.
     */
    private suspend inline fun <T> request(crossinline call: suspend () -> BaseModel<T>): BaseModel<T> =
        withContext(Dispatchers.IO) {
            // Declared outside the try so that both the success path and the catch block can fill
            // them for the logs.
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val model = try {
                val result = call()
                // The trace values are read only after call() returns, so they describe the
                // request that just ran.
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
                result
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (e is HttpException) {
                    // The raw OkHttp request behind the failed response gives the URL, method and
                    // body that were actually sent.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                // The body is copied into an okio Buffer to read it as text; a
                                // body that cannot be written yields null through the catch below.
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                // Logged bodies are capped at 8192 characters, so a
                                // 10000-character body is logged as its first 8192 characters plus
                                // the truncation marker.
                                if (text.length > 8192) {
                                    text = text.substring(0, 8192) + "...(truncated)"
                                }
                                text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
                // Fall back to the traced request when the failed response carries none
                if (requestUrl == null) {
                    // Non-HTTP throwables, such as timeouts, always reach this branch, since only
                    // the HttpException path above sets requestUrl.
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMessage) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The header value, minus its "Bearer " prefix, is compared with the
                        // cached token; a value without that prefix is left unchanged.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()
                        // Only a 401 for the token in use ends the session; stale or empty ones are ignored
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // For an ignored 401 both tokens are masked before logging, so at most
                            // their first and last four characters appear.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.let { maskToken(it) },
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // This value is read from the response header; when it is absent, the apiError
                    // log uses RequestTrace.xid() instead.
                    val xid = e.response()?.headers()?.get("x-tid")
                    val httpMessage = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // At most 8192 bytes are requested: a declared length of 300 asks for
                            // 300, and an unknown length of -1 asks for 8192.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    xid to httpMessage
                } else {
                    null to null
                }
                // The thrown error is converted into an error model of the caller's type T, so
                // callers get an ordinary BaseModel instead of an exception, and the public
                // methods fail it unless its code is 0.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<T> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMessage,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The trace is cleared only after logging, so its values are still available to
                // the log call above.
                RequestTrace.clear()
                // This returns straight from the withContext block and skips the code check below,
                // so the same failure is not logged again as phase 2.
                return@withContext errorModel
            }
            // Phase 2 covers calls that completed but reported a failure code; a code-0 model is
            // returned without logging or clearing the trace.
            if (model.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
            }
            model
        }

    /**
     * Tokens of eight characters or fewer are fully hidden, while a twelve-character token
     * abcd1234wxyz becomes abcd***wxyz.
     */
    private fun maskToken(token: CharSequence): String =
        if (token.length <= 8) "***" else "${token.take(4)}***${token.takeLast(4)}"
}
