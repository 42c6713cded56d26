/*
 * Loads pages of call service records into Paging 3 by calling CallServiceApi with a shared query
 * map that gets the page number and load size for each load. The request runs on the IO
 * dispatcher. A non-zero response code and any thrown exception both end up as a BaseModel with a
 * non-zero code, and each is logged with request details taken from the exception or from
 * RequestTrace. A 401 clears the session only when the rejected request carried the current token.
 * The final code decides between a page and an error.
 */
package com.fensaren.data.manage.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.data.manage.request.CallServiceApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager

import app.log.ErrorReporter
import app.log.RequestTrace

import kotlin.text.Charsets

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okio.Buffer

import retrofit2.HttpException

/**
 * The caller's params map is written to on every load, so page_num and page_size overwrite earlier
 * values in that same map. pageSize is used only to work out the next key.
 */
class CallServiceRecordListPagingSource(
    private val api: CallServiceApi,
    private val params: MutableMap<String, Any>,
    private val pageSize: Int
) : PagingSource<Int, CallServiceListItemModel>(), NetSource {
    /**
     * Returning null makes a refresh start from a null key, which load turns into page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CallServiceListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CallServiceListItemModel> {
        // Keys are 1-based page numbers, and a missing key means the first page.
        val pageNumber = params.key ?: 1
        this.params["page_num"] = pageNumber
        this.params["page_size"] = params.loadSize

        // Both branches yield a BaseModel, so success, business errors and exceptions are all
        // judged by the single code check after this block.
        val result: BaseModel<CallServiceListModel> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            try {
                val r = api.getCallServiceRecordList(this@CallServiceRecordListPagingSource.params)
                // The trace is read only after the call returns, and its details are used only for
                // logging.
                val t = RequestTrace.current
                requestUrl = t.url()
                requestMethod = t.method()
                val requestBody = t.body()
                // A non-zero code is a business error, logged as phase 2. The response is still
                // returned unchanged, so it later becomes LoadResult.Error.
                if (r.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to r.code,
                            "msg" to r.msg,
                            "reason" to r.reason,
                            "data" to r.data,
                            "xid" to t.xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    t.clear()
                }
                r
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                e.printStackTrace()

                var requestBody: String? = null
                // For HTTP errors, the URL, method and body come from the raw request attached to
                // the failed response rather than from the trace.
                if (e is HttpException) {
                    val originalRequest = e.response()?.raw()?.request
                    requestUrl = originalRequest?.url?.toString()
                    requestMethod = originalRequest?.method
                    val httpRequestBody = originalRequest?.body
                    if (httpRequestBody != null) {
                        try {
                            val buffer = Buffer()
                            httpRequestBody.writeTo(buffer)
                            requestBody = buffer.readString(Charsets.UTF_8)
                            // This caps the logged body, so a 10000-character body keeps its first
                            // 8192 characters plus the truncation marker.
                            if (requestBody.length > 8192) {
                                requestBody = requestBody.substring(0, 8192) + "...(truncated)"
                            }
                        } catch (ignored: Exception) {
                            // If the body can't be read, it is logged as an empty string rather
                            // than failing the load.
                            requestBody = null
                        }
                    }
                }

                // Fall back to the traced request when the failed call carries no request info
                if (requestUrl == null) {
                    val requestInfo = RequestTrace.current
                    requestUrl = requestInfo.url()
                    requestMethod = requestInfo.method()
                    requestBody = requestInfo.body()
                }

                var httpXid: String? = null
                var httpMsg: String? = null
                if (e is HttpException) {
                    // The session is cleared only when the token sent with the rejected request
                    // equals the current non-empty token. A 401 from a request sent with an older
                    // token is just logged, so a session set up since then survives.
                    if (e.code() == 401) {
                        val originalRequest = e.response()?.raw()?.request
                        val responseToken = originalRequest
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()

                        if (responseToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to maskToken(responseToken),
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // The x-tid response header, when present, takes precedence over the traced
                    // xid in the log below.
                    httpXid = e.response()?.headers()?.get("x-tid")
                    httpMsg = try {
                        val errorBody = e.response()?.errorBody()
                        if (errorBody != null) {
                            errorBody.source().use { source ->
                                val buffer = Buffer()
                                // An unknown length (-1) reads up to 8192 bytes, while a known
                                // length is capped. A length of 300 reads 300 and a length of
                                // 20000 reads 8192. Okio's read may return fewer bytes than asked
                                // for.
                                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                val byteCount = if (contentLength >= 0) {
                                    minOf(8192L, contentLength)
                                } else {
                                    8192L
                                }
                                source.read(buffer, byteCount)
                                buffer.readUtf8()
                            }
                        } else null
                    } catch (ignored: Exception) {
                        null
                    }
                }

                // The error response built here replaces the missing server response, and its code
                // decides the result at the end of load.
                val apiException = ApiException.from(e)
                val errResponse = apiException.toResponse()

                // Only the cause's simple class name is logged, or "null" when there is no cause.
                val exceptionDetail = e.cause?.javaClass?.simpleName ?: "null"
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errResponse.code,
                        "msg" to errResponse.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to exceptionDetail,
                        "xid" to (httpXid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The trace is cleared after logging so its details aren't reused for a later
                // failure.
                RequestTrace.current.clear()
                errResponse
            }
        }

        if (result.code == 0) {
            val data = result.data?.items ?: emptyList()
            // The next key advances by the number of pages this load covered. With loadSize 60,
            // pageSize 20 and page 1, the next key is 4. An empty page ends paging.
            val nextKey = if (result.data?.items?.isNotEmpty() == true) (params.loadSize / pageSize) + pageNumber else null
            val prevKey = if (pageNumber == 1) null else pageNumber - 1

            return LoadResult.Page(data = data, prevKey = prevKey, nextKey = nextKey)
        } else {
            // The error carries no message, so the failure details exist only in the logs written
            // above.
            return LoadResult.Error(Exception())
        }
    }

    // Keeps only the last characters of a token so it can be compared in logs without exposing it
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 4) "***" + it.takeLast(4) else "***" }

    companion object
}
