/*
 * Pairs a Message list with an Int total and defines two message type strings.
 */
package com.fensaren.data.manage.model

const val message_type_promotion = "promotion"//营销
const val message_type_system = "system"//系统

data class Messages(
    val total: Int,
    val items: List<Message>
)
