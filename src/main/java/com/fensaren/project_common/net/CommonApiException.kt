package com.fensaren.project_common.net

/**
 * A request that came back without the expected result; [message] is shown to the user when set.
 */
class CommonApiException(message: String? = null) : Exception(message)
