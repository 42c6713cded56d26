/*
 * Email delivery settings: recipient addresses, an on/off switch and a send type, all nullable.
 */
package com.fensaren.data.report.model

class EmailSendSettingModel(
    val emails: List<String>?,
    val is_turn_on: Boolean?,
    val send_type: String?
)
