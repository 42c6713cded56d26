/*
 * Calls the table-detail endpoint and turns any thrown failure into a BaseModel response, so
 * callers never see an exception except on cancellation. It records the request's URL, method and
 * body, taken from the HttpException's raw request or else from RequestTrace.current. Thrown errors
 * are converted by ApiException.from and logged as phase 1. Responses with a non-zero business code
 * are logged as phase 2 and still returned. A 401 logs the user out only when it came from the
 * token that is currently cached.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

// API error handling for TableRepository.getTableDetail.
internal suspend fun TableRepository.getTableDetailApiErrorHandler(
  orderId: String,
  shopId: String
): BaseModel<PhoneTableDetailModel> {
  val xInfo = RequestTrace.current
  // These stay null until captured, which lets the catch block tell whether the HTTP path found a
  // URL; all three feed the log payloads.
  var xUrl: String? = null
  var xMethod: String? = null
  var xBody: String? = null
  // Assigned only inside try, and the catch always returns or rethrows, so the code after the try
  // block sees it initialized.
  val result: BaseModel<PhoneTableDetailModel>
  try {
    result = tableApi.getTableOrderDetail(orderId, shopId)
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
      // Only an HttpException carries the raw request, so any other failure leaves xUrl null here.
      xUrl = e.response()?.raw()?.request?.url?.toString()
      xMethod = e.response()?.raw()?.request?.method
      // 从原始请求中读取请求体
      xBody = e.response()?.raw()?.request?.body?.let { body ->
        try {
          // The body is written into a new buffer to read it as text; a 10000-character body logs
          // as its first 8192 characters plus "...(truncated)", and a write failure yields null.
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
      // Reached for non-HTTP failures, or when the raw request had no URL; method and body are
      // refilled together so all three come from one source.
      xUrl = xInfo.url()
      xMethod = xInfo.method()
      xBody = xInfo.body()
    }

    if (e is HttpException) {
      // 401单独处理
      if (e.code() == 401) {
        val requestAuth =
          e.response()?.raw()?.request?.header("Authorization")  // 可能以Bearer xxx开头
        // Example: header "Bearer abc" gives "abc"; with TokenCache.currentToken() "abc" this leads to
        // logout, and with "xyz" or "" the 401 is only logged, with non-empty tokens masked as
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
          // An unknown length (-1) reads up to 8192 bytes, 300 reads up to 300, and 20000 is
          // capped at 8192; read failures give a null httpMsg.
          val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
          source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
          buffer.readUtf8()
        }
      } catch (ex: Exception) {
        null
      }
    }
    // errorResponse is the value the caller receives in place of the exception.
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
    // The trace is reset after each logged failure before returning.
    xInfo.clear()
    return errorResponse
  }

  // Reached only when no exception was thrown.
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
  // Returned unchanged, even when its code is non-zero.
  return result
}
