package com.fensaren.data.manage.repository

import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.data.manage.request.MessageCenterApi
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用 [MessageCenterApi.readMessage]，
 * 错误报告委托给 reportModelError / reportApiError。
 */
class ReadMessageErrorHandler(
    private val messageApi: MessageCenterApi,
    private val params: Map<String, Any?>
) {
    /**
     * Exceptions other than cancellation are turned into a model by reportApiError; cancellation is rethrown.
     */
    suspend fun invoke(): BaseModel<Any> {
        return try {
            messageApi.readMessage(params).apply {
                reportModelError(this)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            reportApiError(e)
        }
    }

    /** A reply with a non-zero code is logged (phase 2) with the request that got it. */
    private fun reportModelError(model: BaseModel<Any>) {
        if (model.code == 0) return
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2, "code" to model.code, "msg" to model.msg, "reason" to model.reason,
                "xid" to trace.xid(), "requestUrl" to trace.url().orEmpty(), "requestMethod" to trace.method().orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        trace.clear()
    }

    /** A thrown failure is logged (phase 1) and comes back as its error model. */
    private fun reportApiError(e: Throwable): BaseModel<Any> {
        val exception = ApiException.from(e)
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1, "exception" to e.javaClass.simpleName, "code" to exception.code, "type" to exception.type.name,
                "xid" to trace.xid(), "requestUrl" to trace.url().orEmpty(), "requestMethod" to trace.method().orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        trace.clear()
        return exception.toResponse()
    }
}
