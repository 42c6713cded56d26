/*
 * Loads the online order list page by page for Android Paging, using an anchor id as the page key.
 * Each load writes that anchor into the shared request map, calls OrderApi on the IO dispatcher
 * and turns the BaseModel reply into a Page or an Error. Thrown failures are turned into an error
 * BaseModel through ApiException. Those failures, and replies with a non-zero code, are sent to
 * ErrorReporter along with the URL, method and body taken from the failed response or from
 * RequestTrace. A 401 ends the session only when it was sent with the current token.
 */
package com.fensaren.data.order.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.order.model.OnlineOrderListItemModel
import com.fensaren.data.order.model.OnlineOrderListModel
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException

/**
 * The params map is kept and changed in place on every load, so the caller's map ends up holding
 * the last anchor_id that was requested.
 */
class OnlineOrderListPagingSource(
    private val orderApi: OrderApi,
    private val params: MutableMap<String, Any>
) : PagingSource<String, OnlineOrderListItemModel>(), NetSource {
    /**
     * With no refresh key, a refresh calls load with a null key and starts again from the first
     * page.
     */
    override fun getRefreshKey(state: PagingState<String, OnlineOrderListItemModel>): String? {
        return null
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, OnlineOrderListItemModel> {
        // A null key (first load or refresh) becomes an empty anchor, which asks for the first
        // page.
        val anchorId = params.key ?: ""
        this.params["anchor_id"] = anchorId
        val listData = withContext(Dispatchers.IO) {
            // Failed requests and non-zero codes are reported together with the request that caused them
            var requestUrl: String? = null
            var requestMethod: String? = null
            val result: BaseModel<OnlineOrderListModel>
            val requestBody: String?
            try {
                result = orderApi.getOnlineOrderList(this@OnlineOrderListPagingSource.params)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                var failedRequestBody: String? = null
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    if (request != null) {
                        // The body is read into a fresh buffer and cut at 8192 characters, so a
                        // 10000-character body is logged as its first 8192 characters plus
                        // "...(truncated)". Any exception while reading gives null.
                        failedRequestBody = try {
                            request.body?.let { body ->
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    }
                }
                // Non-HTTP failures, and HTTP failures with no raw request, fall back to what
                // RequestTrace recorded.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    failedRequestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // Only a 401 for the current, non-empty token invalidates the session
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // An empty current token counts as a mismatch, so a 401 is never acted on
                        // while the user has no token.
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Both tokens are masked down to their last four characters before
                            // they are reported.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                                    "currentToken" to "***" + currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (failedRequestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    val tid = e.response()?.headers()?.get("x-tid")
                    val errorMsg = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // This is one read of at most 8192 bytes. An unknown length (-1) reads
                            // up to 8192 bytes, and a length of 0 reads nothing, which gives an
                            // empty string.
                            source.read(buffer, if (contentLength >= 0L) min(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(tid, errorMsg)
                } else {
                    Pair(null, null)
                }
                val apiException = ApiException.from(e)
                // The error response takes the place of result, so the code check after
                // withContext decides whether the caller gets a Page or an Error.
                val errorResponse: BaseModel<OnlineOrderListModel> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorResponse.code,
                        "msg" to errorResponse.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (failedRequestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // Clearing after reporting keeps this request's trace from being used for the next
                // one.
                RequestTrace.clear()
                return@withContext errorResponse
            }
            // Non-zero codes from a successful HTTP call are reported here as phase 2. The result
            // is still returned, so it becomes a LoadResult.Error below.
            if (result.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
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
            result
        }
        if (listData.code == 0) {
            // A reply with no data or no items gives an empty page, not an error.
            val data = listData.data?.items ?: emptyList()
            // A blank or missing next anchor becomes a null nextKey, which tells Paging there are
            // no more pages to load.
            val nextAnchorId = listData.data?.anchor_id?.let {
                if (it.isBlank()) {
                    null
                } else {
                    it
                }
            }
            // On the first page the anchor is "", so prevKey is null and nothing is loaded before
            // it.
            val prevAnchorId = anchorId.ifEmpty { null }
            return LoadResult.Page(data = data, prevKey = prevAnchorId, nextKey = nextAnchorId)
        }
        // The exception carries no message, so any code that shows or logs this error gets nothing
        // about the cause.
        return LoadResult.Error(Exception())
    }
}
