/*
 * Loads pages of sub-order items from OrderApi for Paging 3, passing the page number and size
 * through a shared query map. Each load runs the request on the IO dispatcher. A thrown exception
 * is turned into a response model after the request details and any error body are gathered and
 * reported, and a returned model with a non-zero code is reported as well. The result becomes
 * LoadResult.Page when its code is 0 and LoadResult.Error otherwise. A 401 ends the session
 * through SessionManager only when the rejected token matches the cached one.
 */
package com.fensaren.data.order.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderModel
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Both lateinit properties must be assigned before Paging calls load. Reading either one
 * unassigned throws UninitializedPropertyAccessException.
 */
class SubOrderListPagingSource : PagingSource<Int, OrderItemModel>(), NetSource {
    /**
     * This is the divisor used to turn loadSize into the number of pages the next key advances.
     */
    private var pageStride = 8
    lateinit var api: OrderApi

    /**
     * The map is mutated on every load, so the page keys from the previous call are overwritten
     * rather than accumulated.
     */
    lateinit var queryParams: MutableMap<String, Any?>
    /**
     * Returning null makes a refresh restart with a null key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OrderItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderItemModel> {

        val page = params.key ?: 1
        // The page number and loadSize are written into the same map that is sent as the query.
        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize
        // 获取数据
        // Failed requests and non-zero API codes are reported before the model is returned
        val response: BaseModel<OrderModel> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            val result: BaseModel<OrderModel>
            val traceBody: String?
            try {
                result = api.getSubOrderList(queryParams)
                // On success the URL, method and body are read from RequestTrace after the call,
                // so they describe the request just made.
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                traceBody = RequestTrace.current.body()
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // being turned into an error model.
                if (e is CancellationException) throw e
                e.printStackTrace()
                var requestBody: String? = null
                if (e is HttpException) {
                    // For HTTP errors, the request is rebuilt from the raw OkHttp response. Its
                    // body is copied into a buffer and cut to 8192 characters with a suffix. A
                    // read failure leaves the body null.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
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
                // This falls back to RequestTrace for non-HTTP failures or when no raw request was
                // available. It also replaces any body captured above.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMessage) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The "Bearer " prefix is stripped so the header can be compared with
                        // SessionCache.userToken. A header without that prefix will not match.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the token currently in use invalidates the session
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // A 401 for an older token or an empty token is only reported, with
                            // masked tokens, and the session is kept.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to maskToken(requestToken),
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // The server's x-tid header becomes the reported xid. When it is absent,
                    // RequestTrace.xid() is used.
                    val tid = e.response()?.headers()?.get("x-tid")
                    val message = try {
                        // At most 8192 bytes of the error body are read in one call. A content
                        // length of -1 (unknown) also gives 8192, and use closes the source.
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(tid, message)
                } else {
                    Pair(null, null)
                }
                // The converted model replaces the network result, so load judges it by its code
                // like any other response.
                val apiException = ApiException.from(e)
                val model = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to model.code,
                        "msg" to model.msg,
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
                // The trace is cleared after reporting so the next request does not report stale
                // details.
                RequestTrace.clear()
                return@withContext model
            }
            // A code of 0 means success here and at the return below. Any other code is reported
            // even though no exception was thrown.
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
                        "requestBody" to (traceBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
            }
            result
        }
        return if (response.code == 0) {
            // A null data object or null items list yields an empty page.
            val listData: List<OrderItemModel> = response.data?.items ?: emptyList()

            // An empty page ends paging. Otherwise the key advances by loadSize / 8 using integer
            // division: loadSize 8 gives page+1, 24 gives page+3 and 20 gives page+2.
            val nextKey =
                if (response.data?.items.isNullOrEmpty()) null else page + params.loadSize / pageStride
            // Page 1 has no previous page. Later pages step back by exactly one.
            val prevKey = if (page == 1) null else page - 1

            LoadResult.Page(listData, prevKey, nextKey)
        } else {
            // The error carries no message or cause. The details exist only in the reports above.
            LoadResult.Error(Exception())
        }

    }

    // Logs only whether a token was present and its length, never its value
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.isEmpty()) "" else "***(${it.length})" }

    companion object

}
