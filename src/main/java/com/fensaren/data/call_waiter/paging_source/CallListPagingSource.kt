/*
 * Loads pages of call-waiter list items for the Android Paging library by calling CallWaiterApi
 * with a caller-supplied query map, overwriting its page_num and page_size on every load. The
 * request runs on the IO dispatcher. A thrown failure other than cancellation becomes an error
 * model through ApiException and is reported with request details taken from the failed HTTP
 * response or from RequestTrace. A response with a nonzero business code is reported too.
 * Successful pages add to a running item count that decides when no next page key is returned.
 */
package com.fensaren.data.call_waiter.paging_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.call_waiter.model.CallWaiterListItemModel
import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.data.call_waiter.request.CallWaiterApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Page keys are 1-based page numbers, and pageSize converts a load's size into a number of pages
 * to step forward.
 */
class CallListPagingSource(
    private val api: CallWaiterApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int
) : PagingSource<Int, CallWaiterListItemModel>(), NetSource {
    /**
     * Running total of items received by this instance; nothing here resets it, and it is compared
     * with the server's total to stop paging.
     */
    private var loadedCount = 0

    /**
     * Returning null makes a refresh load with a null key, which load turns into page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CallWaiterListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CallWaiterListItemModel> {
        // A null key occurs on the first load and on every refresh.
        val currentPage = params.key ?: 1
        // Writes into the map passed to the constructor, so the caller's map keeps the last page
        // values.
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        // Runs the request and reports API or transport failures; a failure yields an error model instead of throwing
        val result = withContext(Dispatchers.IO) {
            // Kept for the reports below; on success they come from RequestTrace, on failure from
            // the failed request when available.
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val model = try {
                api.getCallWaiterList(queryParams).also {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so coroutine cancellation propagates instead of turning
                // into an error page.
                if (e is CancellationException) throw e
                e.printStackTrace()
                val isHttpError = e is HttpException
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                // The body is copied into an okio Buffer and capped, e.g. a
                                // 10000-character body is reported as its first 8192 characters
                                // plus "...(truncated)".
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                if (text.length > 8192) {
                                    text = text.substring(0, 8192) + "...(truncated)"
                                }
                                text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            // A body that cannot be written or decoded is reported as null rather
                            // than failing the error path.
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    requestBody = null
                }
                // Non-HTTP failures, or HTTP responses without a raw request, fall back to the
                // details in RequestTrace.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // The session is treated as expired only when the failed request carried
                        // the same non-empty token as the current cache; 401s from requests with
                        // an older or empty token are only reported.
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Tokens are masked so they never reach the report
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.let { if (it.isEmpty()) "" else "***" },
                                    "currentToken" to (if (currentToken.isEmpty()) "" else "***"),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // Trace id from the x-tid response header, used in place of RequestTrace's xid
                    // when present.
                    val traceId = e.response()?.headers()?.get("x-tid")
                    val errorText = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8192 bytes. For example, a declared length of 300
                            // reads up to 300, and an unknown length (-1) reads up to 8192.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(traceId, errorText)
                } else {
                    Pair(null, null)
                }
                // The same converted model serves as the report's code and msg and as the load's
                // result.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<CallWaiterListModel> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (isHttpError) (e as HttpException).code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
                // Returns the error model straight from withContext, skipping the business-code
                // check below.
                return@withContext errorModel
            }
            // The HTTP call succeeded but the payload carries a nonzero code, which is reported as
            // a second-phase error.
            if (model.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to RequestTrace.current.xid(),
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
        // A code of 0 counts as success; any other code, including one from a converted exception,
        // ends in an error result.
        return if (result.code == 0) {
            val data = result.data?.items
            // A null items list counts as zero, so loadedCount is unchanged.
            loadedCount += data?.size ?: 0
            // The next key is null once loadedCount reaches total, and a missing total counts as
            // 0, which stops paging. Otherwise the step covers the pages this load spanned. For
            // example, an initial load of 60 with pageSize 20 on page 1 gives key 4, and a later
            // load of 20 on page 4 gives key 5.
            return LoadResult.Page(
                data ?: emptyList(),
                if (currentPage == 1) null else currentPage.minus(1),
                if (loadedCount >= (result.data?.total ?: 0)) null
                else (params.loadSize / pageSize + currentPage)
            )
        } else {
            // The message and code of a failed response are not carried into the error.
            LoadResult.Error(Exception())
        }
    }
}
