/*
 * Wraps the table filter-group list call, passing the shop id as a "shop_id" map entry. Any
 * throwable comes back as the BaseModel built from ApiException, never as an exception. The log
 * records the failing request's URL, method and body, from the HttpException's raw request when
 * present and from RequestTrace.current otherwise. Thrown failures are logged as phase 1 and non-zero
 * business codes as phase 2. On a 401, logout happens only if the rejected token matches the
 * cached one.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

// API error handling for TableRepository.getTableFilterGroupList.
internal suspend fun TableRepository.getTableFilterGroupListApiErrorHandler(
  shopId: String
): BaseModel<TableFilterGroupListModel> {
  val xInfo = RequestTrace.current
  // Null means not yet captured; the catch block checks xUrl to decide whether to fall back to the
  // trace.
  var xUrl: String? = null
  var xMethod: String? = null
  var xBody: String? = null
  // Set only inside try; every catch path returns, so this is definitely assigned after the block.
  val result: BaseModel<TableFilterGroupListModel>
  try {
    result = tableApi.getTableFilterGroupList(mapOf("shop_id" to shopId))
    xUrl = xInfo.url()
    xMethod = xInfo.method()
    xBody = xInfo.body()
  } catch (e: Throwable) {
    if (e is CancellationException) throw e
    e.printStackTrace()
    var xTid: String? = null
    var httpMsg: String? = null
    // ✅ HttpException 可直接取 response/code
    if (e is HttpException) {
      // The raw request of the failed response is available only for an HttpException.
      xUrl = e.response()?.raw()?.request?.url?.toString()
      xMethod = e.response()?.raw()?.request?.method
      // 从原始请求中读取请求体
      xBody = e.response()?.raw()?.request?.body?.let { body ->
        try {
          // The body is copied into a buffer and decoded as UTF-8; text over 8192 characters is
          // cut to 8192 plus "...(truncated)", and any write error yields null.
          val buffer = Buffer()
          body.writeTo(buffer)
          val content = buffer.readString(Charsets.UTF_8)
          // 超过8192字符时截断
          if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
        } catch (ex: Exception) {
          // ignore
          null
        }
      }
    }
    // 未取到请求地址时，从请求记录中补全
    if (xUrl == null) {
      // Taken when the HTTP path produced no URL; all three fields then come from the trace.
      xUrl = xInfo.url()
      xMethod = xInfo.method()
      xBody = xInfo.body()
    }

    if (e is HttpException) {
      // 401单独处理
      if (e.code() == 401) {
        val requestAuth =
          e.response()?.raw()?.request?.header("Authorization")  // 可能以Bearer xxx开头
        // Example: "Bearer t1" becomes "t1"; logout runs only when TokenCache.currentToken() is also "t1".
        // A mismatch or an empty cached token is only logged, with non-empty tokens shown as
        // "***".
        val requestToken = requestAuth?.removePrefix("Bearer ")
        val currentToken = TokenCache.currentToken()
        if (requestToken != currentToken || currentToken.isEmpty()) {
          // 请求令牌与当前令牌不一致或当前令牌为空时忽略
          ErrorReporter.report(
            tag = "Exception",
            mapOf(
            "msg" to "收到旧请求或空请求的401，已忽略",
            "requestToken" to if (requestToken.isNullOrEmpty()) requestToken else "***",
            "currentToken" to if (currentToken.isEmpty()) currentToken else "***",
            "requestUrl" to (xUrl ?: ""),
            "requestMethod" to (xMethod ?: ""),
            "requestBody" to (xBody ?: ""),
            "stackTrack" to ErrorReporter.stackTrace()
          ))
        } else {
          SessionManager.onUnauthorized()
        }
      }
      // 提取 Header 中的 x-tid
      xTid = e.response()?.headers()?.get("x-tid")
      // 提取 http 错误信息，最多读取8192字节
      httpMsg = try {
        e.response()?.errorBody()?.source()?.use { source ->
          val buffer = Buffer()
          val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
          // Read size is min(8192, length) for a known length and 8192 when the length is -1; e.g.
          // 5000 reads up to 5000 bytes.
          source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
          buffer.readUtf8()
        }
      } catch (ex: Exception) {
        null
      }
    }
    // The response built here is what the caller receives instead of the throwable.
    val error = ApiException.from(e)
    val errorResponse = error.toResponse()
    ErrorReporter.report(
      "apiError", mapOf(
      "phase" to 1,
      "exception" to e::class.java.simpleName,
      "e.code" to if (e is HttpException) e.code() else "",
      "code" to errorResponse.code,
      "msg" to errorResponse.msg,
      "httpMsg" to httpMsg,
      "type" to error.type.name,
      "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
      "xid" to (xTid ?: RequestTrace.current.xid()),
      "requestUrl" to (xUrl ?: ""),
      "requestMethod" to (xMethod ?: ""),
      "requestBody" to (xBody ?: ""),
      "stackTrace" to ErrorReporter.stackTrace(),
    ), upload = true
    )
    // Trace state is reset after logging, before the error is returned.
    xInfo.clear()
    return errorResponse
  }

  // The call succeeded at the HTTP level, but the body reports a business error.
  if (result.code != 0) {
    // 业务码非0，但网络模块未抛出异常
    ErrorReporter.report(
      "apiError", mapOf(
      "phase" to 2,
      "code" to result.code,
      "msg" to result.msg,
      "reason" to result.reason,
      "data" to result.data,
      "xid" to RequestTrace.current.xid(),
      "requestUrl" to (xUrl ?: ""),
      "requestMethod" to (xMethod ?: ""),
      "requestBody" to (xBody ?: ""),
      "stackTrace" to ErrorReporter.stackTrace(),
    ), upload = true
    )
    xInfo.clear()
  }
  // Passed back as-is, whatever its code.
  return result
}
