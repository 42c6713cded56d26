/*
 * Holds title, body, image and Payload fields, each nullable, so any may be absent.
 */
package com.fensaren.data.manage.model

data class Fcm(
    val body: String?,
    val image: String?,
    val payload: Payload?,
    val title: String?
)
