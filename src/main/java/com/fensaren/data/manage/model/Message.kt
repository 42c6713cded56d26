/*
 * Holds one message record: text, images, landing page, ids, read flag, timestamps, and nested Fcm
 * and Style data, with every field nullable and params defaulting to null.
 */
package com.fensaren.data.manage.model

data class Message(
    val business_code: String?,
    val content: String?,
    val country: String?,
    val create_at: Long?,
    val fcm: Fcm?,
    val in_app_image: String?,
    val landing_page: String?,
    val msg_id: String?,
    val msg_task_id: String?,
    val read: Boolean?,
    val style: Style?,
    val title: String?,
    val type: String?,
    val update_at: Long?,
    val user_id: String?,
    val params: Map<String, String>? = null,
)
