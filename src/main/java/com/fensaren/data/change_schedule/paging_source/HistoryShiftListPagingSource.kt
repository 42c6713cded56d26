/*
 * Loads pages of history shift records for Paging 3 by writing the page number and load size into
 * the shared queryParams map and calling ChangeScheduleApi on Dispatchers.IO. A thrown exception
 * goes to handleApiError, which logs the request, deals with a 401 by comparing tokens and turns
 * the exception into a BaseModel. A reply with a nonzero code is logged and then treated as a load
 * error. Callers must set api, queryParams, pageSize and onPageLoaded before the first load.
 */
package com.fensaren.data.change_schedule.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

class HistoryShiftListPagingSource : PagingSource<Int, ShiftInfoItemModel>(), NetSource {

    lateinit var api: ChangeScheduleApi

    lateinit var queryParams: MutableMap<String, Int>

    var pageSize: Int = 0

    /**
     * Running total of the items received by this instance, used with the server's total to detect
     * the last page; it is never reset within the instance.
     */
    private var loadedCount: Int = 0

    lateinit var onPageLoaded: (BaseListModel<ShiftInfoItemModel>?) -> Unit

    /**
     * A null refresh key makes every refresh start again from page 1 through the default on the
     * next line.
     */
    override fun getRefreshKey(state: PagingState<Int, ShiftInfoItemModel>): Int? = null

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, ShiftInfoItemModel> {
        val currentPage: Int = params.key ?: 1
        // The same map is changed in place on every load, so it always holds the values of the
        // latest request.
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        val response = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            // The trace values are read only after the call returns, so on an exception they are
            // still null and handleApiError recovers them from the exception or RequestTrace.
            val result = try {
                val model = api.queryHistoryShift(queryParams)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
                model
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Making the error model the block's result sends a failed call through the same
                // code check below as a server reply.
                return@withContext handleApiError(e, requestUrl, requestMethod)
            }
            // The request went through but the server reported a business error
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
                // Clearing after logging keeps this request's trace from being reported with a
                // later one.
                RequestTrace.clear()
            }
            result
        }
        return if (response.code == 0) {
            // onPageLoaded receives the whole list model, not just the items, and only when data
            // is present.
            response.data?.let { onPageLoaded(it) }
            loadedCount += response.data?.items?.size ?: 0
            val list = response.data?.items ?: emptyList()
            // A missing total counts as 0, so the page is treated as the last. Example with
            // pageSize 20: the initial load asks for 60 items on page 1, so nextKey = 60 / 20 + 1
            // = 4, because pages 1 to 3 came in that one request.
            val nextPage: Int? = if (loadedCount >= (response.data?.total ?: 0)) null else {
                params.loadSize / pageSize + currentPage
            }
            val prevPage: Int? = if (currentPage != 1) (currentPage - 1) else null

            LoadResult.Page(
                data = list,
                prevKey = prevPage,
                nextKey = nextPage
            )
        } else {
            // Only a bare Exception reaches Paging; the code and message go only to the logs.
            LoadResult.Error(Exception())
        }
    }

    private fun handleApiError(
        e: Throwable,
        tracedUrl: String?,
        tracedMethod: String?
    ): BaseModel<BaseListModel<ShiftInfoItemModel>> {
        e.printStackTrace()
        var requestUrl = tracedUrl
        var requestMethod = tracedMethod
        var requestBody: String? = null
        if (e is HttpException) {
            // For an HTTP error, the request that actually got the error response replaces the
            // traced values.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = if (request != null) {
                try {
                    request.body?.let { body ->
                        val buffer = Buffer()
                        // The body is written into an okio Buffer so it can be read as text, then
                        // capped at 8192 characters; any failure leaves the body null.
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ex: Exception) {
                    null
                }
            } else {
                null
            }
        }
        // Fall back to what was recorded for the current request
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // Drops the "Bearer " prefix so the header value can be compared directly with the
                // cached access token.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Only a 401 for the token currently in use ends the session
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Otherwise the 401 is only logged, with both tokens masked.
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
            // The server's x-tid header is preferred over RequestTrace.xid() as the log's xid.
            val tid = e.response()?.headers()?.get("x-tid")
            val errorMessage = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes; an unknown length of -1 falls back to 8192, and a
                    // 300-byte body reads up to 300. use closes the source afterwards.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
            Pair(tid, errorMessage)
        } else {
            Pair(null, null)
        }
        val apiException = ApiException.from(e)
        // This model, not the exception, becomes the load result, so load checks its code like any
        // reply.
        val model: BaseModel<BaseListModel<ShiftInfoItemModel>> = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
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
        RequestTrace.clear()
        return model
    }

    // Keeps tokens out of the logs, only the last characters stay for comparison
    private fun maskToken(token: CharSequence?): String? = token?.let {
        // Examples: an empty token gives "", an 8-character token gives "***", and a 12-character
        // token gives "***" plus its last 4 characters. A null token stays null.
        when {
            it.isEmpty() -> ""
            it.length <= 8 -> "***"
            else -> "***" + it.toString().takeLast(4)
        }
    }
}
