package com.fensaren.data.manage.repository

import com.fensaren.data.manage.request.MessageCenterApi
import com.fensaren.project_common.model.BaseModel

/**
 * 调用 [MessageCenterApi.readMessage]，
 * 错误报告委托给 reportModelError / reportApiError。
 */
class ReadMessageErrorHandler(
    private val messageApi: MessageCenterApi,
    private val params: Map<String, Any?>
) {
    /**
     * Exceptions are turned into a model by reportApiError, so this call never throws.
     */
    suspend fun invoke(): BaseModel<Any> {
        return try {
            messageApi.readMessage(params).apply {
                reportModelError(this)
            }
        } catch (e: Throwable) {
            reportApiError(e)
        }
    }
}
