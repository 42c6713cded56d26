/*
 * Loads pages of customers from the CRM API for the Paging library and turns each response into a
 * page or an error. The load method writes the page number and load size into the shared query
 * map, then calls the API on the IO dispatcher. It takes the request details from RequestTrace or,
 * for HTTP failures, from the failed request itself. Failures and nonzero result codes go to
 * ErrorReporter, and a 401 for the token now held in SessionCache calls
 * SessionManager.onUnauthorized. Keys are page numbers starting at 1.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

/**
 * Keys are 1-based page numbers. The same queryParams map is rewritten on every load, so the
 * caller's map holds the paging values of the last load.
 */
class CustomerListPagingSource(
    private val api: CRMApi,
    private val queryParams: MutableMap<String, Any?>,
    private val pageSize: Int
) : PagingSource<Int, CustomerModel>(), NetSource {

    companion object {}

    /**
     * A null refresh key makes a refresh load with a null key, which load maps to page 1, so a
     * refresh restarts from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, CustomerModel>): Int? {
        return null
    }

    /**
     * Errors never escape as exceptions, apart from cancellation: they are reported and turned
     * into a model, and any nonzero code becomes LoadResult.Error.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CustomerModel> {
        val page = params.key ?: 1
        // The values are written into the caller's map, so they overwrite those from the previous
        // load before each request.
        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize

        val response: BaseModel<BaseListModel<CustomerModel>> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val result: BaseModel<BaseListModel<CustomerModel>>
            try {
                result = api.getCustomerList(queryParams)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            } catch (e: Throwable) {
                // Cancellation is rethrown so that the coroutine is cancelled normally and the
                // cancellation is not reported as an API failure.
                if (e is CancellationException) throw e
                e.printStackTrace()
                // Prefer the details of the request that actually failed over the trace
                if (e is HttpException) {
                    // The raw request comes from the failed response. RequestTrace.current might
                    // describe a different call.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                // The body is read into memory and cut to 8192 characters plus a
                                // marker to keep the report bounded. Any read error leaves the
                                // body null.
                                var text = buffer.readString(Charsets.UTF_8)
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
                // This covers errors other than HttpException, and HTTP errors whose request could
                // not be recovered.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }

                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The Bearer prefix is removed so that the header can be compared directly
                        // with the stored token.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the token currently in use invalidates the session
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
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
                    // The x-tid header, when present, is used as the report's xid. Otherwise the
                    // report falls back to RequestTrace.current.xid().
                    val tid = e.response()?.headers()?.get("x-tid")
                    val message = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // A content length of -1 means unknown, so up to 8192 bytes are read.
                            // With a length of 300, up to 300 bytes are read. A single read may
                            // return fewer bytes than requested.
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

                val apiException = ApiException.from(e)
                // The model built from the exception is returned as the response. The check after
                // withContext then decides between Page and Error from its code.
                val model: BaseModel<BaseListModel<CustomerModel>> = apiException.toResponse()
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
                        "xid" to (xid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The trace is cleared only on the failure and nonzero-code paths. After a
                // successful load it is left as it is.
                RequestTrace.clear()
                return@withContext model
            }
            // Phase 2 means the call completed but the server returned a nonzero code. Phase 1
            // above covers thrown failures.
            if (result.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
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
            result
        }
        return if (response.code == 0) {
            // A null data or items list yields an empty page rather than an error.
            val list = response.data?.items ?: listOf()
            val nextKey = if (!response.data?.items.isNullOrEmpty()) {
                // The next key moves forward by loadSize / pageSize pages. For example, a loadSize
                // of 60 with a pageSize of 20 on page 1 gives 60 / 20 + 1 = 4. An empty or null
                // item list gives a null key, which ends appending.
                params.loadSize / pageSize + page
            } else null
            // Page 1 has no previous key, so prepending stops at the first page.
            val prevKey = if (page == 1) null else page - 1
            LoadResult.Page(list, prevKey, nextKey)
        } else {
            // The error carries no message. The details reach only ErrorReporter.
            LoadResult.Error(Exception())
        }
    }

    // Keeps only the ends of a token so that reports never carry a usable credential
    private fun maskToken(token: String?): String? =
        token?.let { if (it.length > 8) it.take(4) + "***" + it.takeLast(4) else "***" }

}
