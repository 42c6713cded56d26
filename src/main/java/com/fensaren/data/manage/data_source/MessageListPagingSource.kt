/*
 * Loads numbered pages of messages for Paging by calling the message-center API, reporting any
 * failure with request details, and mapping the result onto a page or an error. load builds the
 * page query and runs the call on the IO dispatcher. It either keeps the returned model or turns a
 * thrown exception into one through ApiException, so a nonzero code is reported but never thrown.
 * RequestTrace supplies the request's URL, method and body and is cleared after each report. A 401
 * for the token currently held ends the session through SessionManager.
 */
package com.fensaren.data.manage.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.manage.model.Message
import com.fensaren.data.manage.model.Messages
import com.fensaren.data.manage.request.MessageCenterApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class MessageListPagingSource(private val api: MessageCenterApi) : PagingSource<Int, Message>(), NetSource {
    /**
     * Returning null means a refresh always restarts from page 1, since load treats a null key as
     * page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Message>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Message> {
        // Keys are 1-based page numbers, and the initial load has no key.
        val page = params.key ?: 1
        val map = mapOf(
            "page_index" to page,
            "page_size" to params.loadSize
        )
        // Runs the request on the IO dispatcher; failures are reported and turned into an error model
        val pageBaseModel: BaseModel<Messages> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            try {
                val model = api.getMessageList(map)
                // The trace values are read after the call so they describe this request; they
                // feed the report for a nonzero code.
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                val requestBody = RequestTrace.current.body()
                // A nonzero code is a business error: it is reported with phase 2 and still
                // returned, and the code check after the block maps it to LoadResult.Error.
                if (model.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        mutableMapOf(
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
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                var requestBody: String? = null
                if (e is HttpException) {
                    // For an HTTP error the request is taken from the raw OkHttp response, in
                    // preference to RequestTrace.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            request.body?.let { body ->
                                val buffer = Buffer()
                                // Writing the body into a Buffer is how it becomes a string; any
                                // failure here yields a null body instead of escaping the catch.
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                // Keep large request bodies out of the report
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
                // Non-HTTP failures, or HTTP ones without a raw request, fall back to the values
                // RequestTrace recorded.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The request's bearer token is compared with the cached one, so a 401 for
                        // a request sent with an older or missing token is only logged, with both
                        // tokens masked to their last four characters.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()
                        // Only a 401 for the token currently in use ends the session
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            ErrorReporter.report(
                                "Exception",
                                mutableMapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                                    "currentToken" to "***" + currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // xid comes from the x-tid response header; when it is absent the report falls
                    // back to RequestTrace.xid().
                    val xid = e.response()?.headers()?.get("x-tid")
                    val httpMsg = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // Requests at most 8192 bytes of the error body; an unknown (negative)
                            // length also uses that cap. For example, a length of 300 asks for 300
                            // bytes.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(xid, httpMsg)
                } else {
                    Pair(null, null)
                }
                // ApiException.from classifies the throwable and toResponse turns it into a
                // BaseModel, so the catch always yields a model rather than rethrowing.
                val apiException = ApiException.from(e)
                val model = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mutableMapOf(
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
                // Clearing after each report keeps this request's trace values out of the next
                // request's report.
                RequestTrace.clear()
                model
            }
        }
        if (pageBaseModel.code == 0) {
            pageBaseModel.data?.apply {
                // A page is returned while total exceeds the items on earlier pages. For example,
                // with loadSize 20 and page 3 that count is 40: a total of 45 gives the items with
                // nextKey 4, and a total of 40 gives an empty final page with nextKey null.
                // Because nextKey is always page + 1 here, the end is found by the following load.
                return if (total > params.loadSize * (page - 1)) {
                    LoadResult.Page(
                        data = items,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = page + 1
                    )
                } else {
                    LoadResult.Page(
                        data = emptyList(),
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = null
                    )
                }
            } ?: run {
                // A success code with null data is treated as an error.
                return LoadResult.Error(Exception())
            }
        } else {
            // The error carries no detail; the cause is only in the report logged above.
            return LoadResult.Error(Exception())
        }
    }

}
