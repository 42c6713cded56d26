/*
 * Pages through the attendance report list for the Paging library and turns each server reply into
 * a LoadResult. load writes the page number and size into the query map and calls ReportApi on the
 * IO dispatcher. It also keeps the request url, method and body for diagnostics. A thrown failure
 * is converted into a BaseModel through ApiException and reported, and a 401 for the token in use
 * calls SessionManager.onUnauthorized. A reply with a nonzero code is reported too; code 0 becomes
 * a Page and any other code becomes an Error.
 */
package com.fensaren.data.report.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.data.report.request.ReportApi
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

/**
 * queryMap is mutated on every load, so the caller's map keeps the page_num and page_size of the
 * latest request; pageSize is used only for the next-key arithmetic.
 */
class AttendanceReportListPagingSource(
    private val reportApi: ReportApi,
    private val queryMap: MutableMap<String, Any?>,
    private val pageSize: Int
) : PagingSource<Int, AttendanceListItemModel>(), NetSource
{
    // Returning null makes every refresh restart at page 1, because load turns a missing key into
    // 1.
    override fun getRefreshKey(state: PagingState<Int, AttendanceListItemModel>): Int?
    {
        return null
    }
    
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceListItemModel>
    {
        val currentKey = params.key ?: 1
        queryMap["page_num"] = currentKey
        // Sends params.loadSize rather than pageSize, because the initial load may ask for a
        // multiple of pageSize; the next-key calculation at the end accounts for this.
        queryMap["page_size"] = params.loadSize
        return withContext(Dispatchers.IO)
        {
            // Filled in by either branch, so both error reports can name the request that was
            // sent.
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val response = try
            {
                val result = reportApi.getAttendanceReportList(queryMap)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
                result
            }
            catch (e: Throwable)
            {
                e.printStackTrace()
                requestBody = null
                if (e is HttpException)
                {
                    // For HTTP errors, the request is taken from the raw response, which is the
                    // request that produced the error.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null)
                    {
                        try
                        {
                            request.body?.let()
                            { body ->
                                val buffer = Buffer()
                                // Copies the body into a buffer to read it as UTF-8; any failure
                                // while writing or decoding leaves requestBody null.
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                // A 10000-character body is reported as its first 8192 characters
                                // followed by the truncation marker.
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                            }
                        }
                        catch (ex: Exception)
                        {
                            null
                        }
                    }
                    else null
                }
                // Non-HTTP failures such as I/O errors carry no response, so RequestTrace becomes
                // the source of the request details.
                if (requestUrl == null)
                {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException)
                {
                    if (e.code() == 401)
                    {
                        // Removes the Bearer prefix so the value can be compared with the raw
                        // token held in SessionCache.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the token still in use ends the session; stale or empty ones are just reported
                        if (requestToken == currentToken && currentToken.isNotEmpty())
                        {
                            SessionManager.onUnauthorized()
                        }
                        else
                        {
                            // Only the last six characters of each token are included in this
                            // report.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.takeLast(6),
                                    "currentToken" to currentToken.takeLast(6),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // The x-tid response header serves as the trace id in the report; when it is
                    // missing, RequestTrace.xid() is used instead.
                    val xid = e.response()?.headers()?.get("x-tid")
                    // Read at most 8 KB of the error body
                    val httpMsg = try
                    {
                        e.response()?.errorBody()?.source()?.use()
                        { source ->
                            val buffer = Buffer()
                            // A contentLength of -1 means the length is unknown and falls back to
                            // 8192; a known 300-byte body asks for 300 bytes, and a 20000-byte
                            // body is capped at 8192.
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    }
                    catch (ex: Exception)
                    {
                        null
                    }
                    Pair(xid, httpMsg)
                }
                else Pair(null, null)
                
                // ApiException.from gives a typed error whose toResponse builds a BaseModel shaped
                // like a server reply, so a failure goes through the same code check at the end.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<AttendanceListModel> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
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
                // Returns the error model directly, which skips the phase-2 report meant for
                // server codes.
                return@withContext errorModel
            }
            // A reply that arrived normally but carries a code other than 0 is reported as phase 2
            // and still reaches the code check below.
            if (response.code != 0)
            {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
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
            response
        }.run()
        {
            // Runs after withContext returns, with the BaseModel as the receiver; any code other
            // than 0 becomes an Error with a plain Exception, so the details exist only in the
            // reports.
            if (code == 0)
            {
                // The next key moves ahead by the number of pageSize pages this load covered. With
                // pageSize 20, an initial loadSize of 60 from key 1 gives key 4, and a later
                // loadSize of 20 from key 4 gives 5. An empty or missing item list ends paging.
                val newKey: Int? = if (this.data?.items.isNullOrEmpty().not())
                (params.loadSize / pageSize) + currentKey
                else null
                
                // Only page 1 has no previous page; key 3 gives a prevKey of 2.
                val prevKey = if (currentKey != 1) currentKey - 1 else null
                LoadResult.Page(this.data?.items ?: emptyList(), prevKey, newKey)
            }
            else LoadResult.Error(Exception())
        }
    }
    
    companion object
    {
    }
}
