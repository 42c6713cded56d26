package com.fensaren.project_common.utils

import java.util.UUID

/**
 * Small shared helpers of the app.
 */
object CommonUtils {
    /** A new id for one attempt of something (a transaction, a request): 32 hex characters. */
    fun generateId(): String = UUID.randomUUID().toString().replace("-", "")
}
