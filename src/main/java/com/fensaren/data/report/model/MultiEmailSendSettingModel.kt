/*
 * Groups email send settings with a language and shop id, all nullable.
 */
package com.fensaren.data.report.model

data class MultiEmailSendSettingModel(
    val email_send_settings: List<EmailSendSettingModel>?,
    val language: String?,
    val shop_id: String?
)
