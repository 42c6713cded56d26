/*
 * Generic response envelope holding a status code, two optional messages and nullable data.
 */
package com.fensaren.project_common.model

data class BaseModel<out T>(
    val code: Int,
    val msg: String? = null,
    val reason: String? = null,
    val data: T? = null
)
