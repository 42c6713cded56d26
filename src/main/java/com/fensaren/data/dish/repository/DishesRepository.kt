/*
 * Fetches dish lists for a shop through DishesApi on the IO dispatcher and wraps the outcome in a
 * Kotlin Result. Both fetch methods follow the same flow. They call the API and capture the
 * request's URL, method and body. On a thrown error they record diagnostics, apply the 401 token
 * rule against SessionCache, and convert the error into a response-shaped model via ApiException.
 * A reply that arrives with a non-zero code is reported too, and RequestTrace.CurrentRequest is
 * cleared after each reported failure, before a final code check picks success or a
 * CommonApiException failure.
 */
package com.fensaren.data.dish.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.request.DishesApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

/**
 * The only field is the injected API; the shared state it touches is the global RequestTrace,
 * SessionCache and SessionManager objects.
 */
class DishesRepository(
    private val dishesApi: DishesApi
) : NetSource {

    /**
     * Returns success only when the server answers code 0 with a non-empty items list. For
     * example, code 0 with items = [] still yields failure(CommonApiException()). Any non-zero
     * code also fails, including a code produced from a thrown exception.
     */
    suspend fun fetchDishes(
        shopId: String,
        needTopSaleDishes: Boolean = false
    ): Result<List<CategorizedDishesModel>> {
        // needTopSaleDishes goes into the map as a Boolean value, not as a string.
        val params = mapOf(
            "shop_id" to shopId,
            "need_top_sale_dishes" to needTopSaleDishes
        )
        // Errors from the API call become a value of the same response type instead of
        // propagating, apart from cancellation, so dishesModel always has a code to test below.
        val dishesModel = withContext(Dispatchers.IO) {
            // 失敗時のログにも使うため、リクエスト情報は try の外で保持する
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            // Request details are read from RequestTrace.CurrentRequest only after getDishes
            // returns; on failure the catch block gathers them on its own.
            val response = try {
                val result = dishesApi.getDishes(params)
                RequestTrace.CurrentRequest.apply {
                    requestUrl = url()
                    requestMethod = method()
                    requestBody = body()
                }
                result
            } catch (e: Throwable) {
                // Catching Throwable would otherwise swallow coroutine cancellation; rethrowing
                // first keeps withContext cancellable and skips all reporting for a cancelled
                // call.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (e is HttpException) {
                    // For an HTTP error the request actually sent is reachable from the raw
                    // response, so URL, method and body are taken from it before falling back to
                    // the trace.
                    e.response()?.raw()?.request?.let { req ->
                        requestUrl = req.url.toString()
                        requestMethod = req.method
                        // リクエストボディを読み取る
                        try {
                            val body = req.body
                            if (body != null) {
                                // 大きいボディの場合はサイズ制限を設ける
                                val MAX_BODY_SIZE = 8192 // 8KB制限
                                val buffer = Buffer()
                                // writeTo copies the whole body into memory before the limit
                                // applies. The limit counts characters, not bytes, so a
                                // 10,000-character body becomes its first 8,192 characters plus
                                // "...(truncated)".
                                body.writeTo(buffer)
                                val bodyString =
                                    buffer.readString(Charsets.UTF_8)
                                requestBody = if (bodyString.length > MAX_BODY_SIZE) {
                                    bodyString.substring(
                                        0,
                                        MAX_BODY_SIZE
                                    ) + "...(truncated)"
                                } else {
                                    bodyString
                                }
                            }
                        } catch (ex: Exception) {
                            // リクエストボディの読み取りに失敗した場合はnullのまま
                        }
                    }
                }
                // Fallback for non-HTTP failures, or an HTTP error without a raw request, so the
                // reports still carry whatever the trace recorded.
                if (requestUrl == null) {
                    RequestTrace.CurrentRequest.apply {
                        requestUrl = url()
                        requestMethod = method()
                        requestBody = body()
                    }
                }
                // 401认证失败处理逻辑：
                // 请求Token与本地Token（SessionCache）一致且本地Token非空时，标记失效；
                // 否则视为旧请求或空请求，仅记录日志
                if (e is HttpException && e.code() == 401) {
                    // A missing Authorization header gives null. Because currentToken is a
                    // non-null String, null never equals it, so the 401 is only reported.
                    val requestToken = e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken

                    // Worked cases: request "Bearer abc" with cached "abc" calls onUnauthorized.
                    // Cached "xyz" is only reported. Cached "" is only reported, even when the
                    // request token was also "".
                    val shouldMarkInvalid = requestToken == currentToken &&
                        currentToken.isNotEmpty()

                    // In the report below, any non-empty token is masked as "***", so logs only
                    // show whether a token was null, empty or present.
                    if (shouldMarkInvalid) {
                        SessionManager.onUnauthorized()
                    } else {
                        // 请求Token为空/""或与本地Token不一致/本地Token为空，都视为旧请求，屏蔽
                        ErrorReporter.report("Exception", mapOf( "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" },
                            "currentToken" to (if (currentToken.isEmpty()) currentToken else "***"),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ))
                    }
                }
                // エラーレスポンスのボディを最大8KBまで読み取る
                val httpErrorMsg = if (e is HttpException) {
                    // Any failure while reading the error body yields null, so the conversion to
                    // exceptionModel still happens.
                    try {
                        val body = e.response()?.errorBody()?.source()?.use { bufferedSource ->
                            val buffer = Buffer()
                            val maxSize = 8192L
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // contentLength of -1 means unknown length, in which case up to 8192
                            // bytes are requested. A 3000-byte body asks for 3000 bytes and a
                            // 20,000-byte one asks for 8192. A single read may return fewer bytes
                            // than asked, and use closes the source afterwards.
                            val bytesToRead = if (contentLength >= 0) {
                                minOf(maxSize, contentLength)
                            } else {
                                maxSize
                            }
                            bufferedSource.read(buffer, bytesToRead)
                            buffer.readUtf8()
                        }
                        body
                    } catch (ex: Exception) {
                        null
                    }
                } else {
                    null
                }
                // When the x-tid response header is present, it takes precedence over the trace's
                // xid in the report.
                val xTid = if (e is HttpException) {
                    e.response()?.headers()?.get("x-tid")
                } else {
                    null
                }
                // ApiException.from maps the throwable to a typed error. Its toResponse() has the
                // same shape as a normal reply, so the code check after withContext treats both
                // paths alike.
                val apiException = ApiException.from(e)
                val exceptionModel = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to exceptionModel.code,
                        "msg" to exceptionModel.msg,
                        "httpMsg" to httpErrorMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // Clears the trace once the failure is reported; on the non-throwing path it is
                // cleared only for a non-zero code.
                RequestTrace.CurrentRequest.clear()
                return@withContext exceptionModel
            }
            RequestTrace.CurrentRequest.apply {
                // Phase 2 covers replies that arrived but carry a non-zero code; the request
                // fields here are the values captured right after the successful call.
                if (response.code != 0) {
                    ErrorReporter.report(
                        "apiError", mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ), upload = true
                    )
                    // clear runs only for a non-zero code, so a code-0 reply leaves the trace as
                    // it is.
                    clear()
                }
            }
            response
        }

        // 提取数据并返回
        return if (dishesModel.code == 0) {
            // items属性以下のdataを抽出して戻す
            val items = dishesModel.data?.items
            // isNullOrEmpty treats null data, null items and an empty list alike, so all three end
            // in failure.
            if (!items.isNullOrEmpty()) {
                Result.success(items)
            } else {
                // CommonApiException is built without arguments, so the caller gets neither the
                // server code nor the message; those exist only in the reports above.
                Result.failure(CommonApiException())
            }
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Same flow as fetchDishes with channel fixed to "kiosk", but success needs only code 0. The
     * returned model may be null, and no emptiness check is made.
     */
    suspend fun fetchKioskDishes(shopId: String): Result<AllDishesModel?> {
        // パラメータ: shop_id と channel=kiosk
        val params = mapOf(
            "shop_id" to shopId,
            "channel" to "kiosk"
        )

        // Mirrors fetchDishes' IO block against getAllNewDishes. Changes to reporting, truncation
        // or 401 handling need to be made in both methods to keep them consistent.
        val model = withContext(Dispatchers.IO) {
            // 失敗時のログにも使うため、リクエスト情報は try の外で保持する
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val response = try {
                val result = dishesApi.getAllNewDishes(params)
                RequestTrace.CurrentRequest.apply {
                    requestUrl = url()
                    requestMethod = method()
                    requestBody = body()
                }
                result
            } catch (e: Throwable) {
                // Cancellation is rethrown before any reporting, as in fetchDishes.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (e is HttpException) {
                    e.response()?.raw()?.request?.let { req ->
                        requestUrl = req.url.toString()
                        requestMethod = req.method
                        try {
                            val body = req.body
                            if (body != null) {
                                // Limit in characters, not bytes, matching fetchDishes.
                                val MAX_BODY_SIZE = 8192
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val bodyString =
                                    buffer.readString(Charsets.UTF_8)
                                requestBody = if (bodyString.length > MAX_BODY_SIZE) {
                                    bodyString.substring(
                                        0,
                                        MAX_BODY_SIZE
                                    ) + "...(truncated)"
                                } else {
                                    bodyString
                                }
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
                // Trace fallback used when no request could be taken from an HTTP error.
                if (requestUrl == null) {
                    RequestTrace.CurrentRequest.apply {
                        requestUrl = url()
                        requestMethod = method()
                        requestBody = body()
                    }
                }
                // 401認証失敗の処理
                if (e is HttpException && e.code() == 401) {
                    val requestToken = e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken

                    // Same rule as fetchDishes: only a match with a non-empty cached token calls
                    // SessionManager.onUnauthorized; every other 401 is just reported.
                    val shouldMarkInvalid = requestToken == currentToken &&
                            currentToken.isNotEmpty()
                    if (shouldMarkInvalid) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" },
                                "currentToken" to (if (currentToken.isEmpty()) currentToken else "***"),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
                val httpErrorMsg = if (e is HttpException) {
                    try {
                        val body = e.response()?.errorBody()?.source()?.use { bufferedSource ->
                            val buffer = Buffer()
                            val maxSize = 8192L
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            val bytesToRead = if (contentLength >= 0) {
                                minOf(maxSize, contentLength)
                            } else {
                                maxSize
                            }
                            // Reads at most the computed byte count, up to 8192, from the error
                            // body.
                            bufferedSource.read(buffer, bytesToRead)
                            buffer.readUtf8()
                        }
                        body
                    } catch (ex: Exception) {
                        null
                    }
                } else {
                    null
                }
                val xTid = if (e is HttpException) {
                    e.response()?.headers()?.get("x-tid")
                } else {
                    null
                }
                // exceptionModel is returned from withContext, so its code decides the outcome at
                // the end just as a real reply's would.
                val apiException = ApiException.from(e)
                val exceptionModel = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to exceptionModel.code,
                        "msg" to exceptionModel.msg,
                        "httpMsg" to httpErrorMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.CurrentRequest.clear()
                return@withContext exceptionModel
            }
            RequestTrace.CurrentRequest.apply {
                // Phase 2 report for a reply that arrived with a non-zero code; the trace is
                // cleared only in that case.
                if (response.code != 0) {
                    ErrorReporter.report(
                        "apiError", mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ), upload = true
                    )
                    clear()
                }
            }
            response
        }
        // A non-zero code yields failure(CommonApiException()) without the logged details; code 0
        // passes data through even when it is null.
        return if (model.code == 0) {
            Result.success(model.data)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
