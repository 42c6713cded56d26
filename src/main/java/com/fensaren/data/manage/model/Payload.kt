/*
 * Holds a nullable click action string and a nullable URL string.
 */
package com.fensaren.data.manage.model

data class Payload(
    val click_action: String?,
    val url: String?
)
