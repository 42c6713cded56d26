/*
 * Feeds the Paging library with online payment records, one numbered page per load. Each load
 * stamps page number and size onto a shared parameter map and calls OnlinePayApi on the IO
 * dispatcher. Any failure other than cancellation is reported to ErrorReporter with the request
 * URL, method and body, and then RequestTrace is cleared. This covers both a non-zero response
 * code and a thrown exception. Thrown exceptions are turned into an error model, so both paths
 * reach one code check that yields either a page or a LoadResult.Error. The api and params fields
 * must be assigned before the first load.
 */
package com.fensaren.data.online_pay.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class PayRecordListPagingSource : PagingSource<Int, OnlinePayRecordModel>(), NetSource {
    lateinit var api : OnlinePayApi
    var pageSize : Int = 0
    /**
     * Shared with the creator and mutated on every load, so the page keys written here overwrite
     * earlier ones and stay visible outside this class.
     */
    lateinit var params : MutableMap<String, Any?>

    /**
     * Returning null makes a refresh start again from a null key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OnlinePayRecordModel>): Int? = null

    override suspend fun load(loadParams: LoadParams<Int>): LoadResult<Int, OnlinePayRecordModel> {
        // 当前分页
        val currentPage = loadParams.key ?: 1

        params["page_num"] = currentPage
        params["page_size"] = 100

        val onlinePayRecordList = withContext(Dispatchers.IO) {
            // Request info is taken from the failed request if available, otherwise from the last traced request
            var requestUrl: String? = null
            var requestMethod: String? = null
            try {
                val result = api.getPayRecordList(params)
                requestUrl = RequestTrace.url()
                requestMethod = RequestTrace.method()
                val requestBody = RequestTrace.body()
                // A response that arrives with a non-zero code is reported as phase 2 but still
                // returned. The code check after withContext then turns it into an error.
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
            } catch (e: Throwable) {
                // Cancellation is rethrown so the paging coroutine stops, instead of a cancelled
                // load becoming an error page.
                if (e is CancellationException) throw e
                e.printStackTrace()
                var requestBody: String? = null
                // Only an HttpException carries the raw request, so URL, method and body come from
                // it. The body is written into a buffer and capped: a 10000-character body is
                // reported as its first 8192 characters plus the truncation marker.
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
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
                            // A body that cannot be written out is reported as absent, so error
                            // handling itself does not fail.
                            null
                        }
                    } else {
                        null
                    }
                }
                // When no URL was found, as for failures that are not HttpException, all three
                // fields fall back to RequestTrace together.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.url()
                    requestMethod = RequestTrace.method()
                    requestBody = RequestTrace.body()
                }

                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the current, non-empty token counts as an expired login
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Example: a request sent without an Authorization header gives a null
                            // requestToken. A request signed with a token that has since been
                            // replaced also fails the match. Either way the 401 is only reported
                            // and the session is kept.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    // Only the token tails are reported
                                    "requestToken" to requestToken?.takeLast(4),
                                    "currentToken" to currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // When present, the x-tid response header takes the place of
                    // RequestTrace.xid() in the report.
                    val tid = e.response()?.headers()?.get("x-tid")
                    val errorText = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // Reads once, at most 8192 bytes. A known length below that limits the
                            // read to it, and an unknown length (-1) uses 8192. A length of 0
                            // yields an empty string.
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        // If the error body cannot be read, httpMsg stays null and the original
                        // exception is still reported.
                        null
                    }
                    Pair(tid, errorText)
                } else {
                    Pair(null, null)
                }

                // The converted error model becomes the result of withContext, so thrown failures
                // meet the same code check as server-side errors.
                val apiException = ApiException.from(e)
                val errorModel = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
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
                errorModel
            }
        }

        // An empty page ends paging. Otherwise the key advances by one page, since one page is
        // fetched per load. Page 1 has no previous key.
        if (onlinePayRecordList.code == 0) {
            //前一页
            val prevPage = if (currentPage == 1) null else currentPage - 1
            //后一页
            val nextPage = if (onlinePayRecordList.data?.items.isNullOrEmpty()) null
                else currentPage + 1

            // Example: a non-empty page 3 yields prevKey 2 and nextKey 4, while an empty page 3
            // gets nextKey null and ends appending. Null data is passed on as an empty list.
            return LoadResult.Page(
                data = onlinePayRecordList.data?.items ?: emptyList(),
                prevKey = prevPage,
                nextKey = nextPage
            )
        }else{
            // Any non-zero code, whether from the server or from a converted exception, reaches
            // Paging as a plain Exception with no message. The details exist only in the reports
            // made above.
            return LoadResult.Error(Exception())
        }
    }

    companion object
}
