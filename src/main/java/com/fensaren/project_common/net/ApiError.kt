/*
 * Fixed set of error categories for failed API calls.
 */
package com.fensaren.project_common.net

enum class ApiError {
    HttpError,
    TimeOut,
    TokenInvalid, // 令牌无效
    JsonParseError,
    Unknown
}
