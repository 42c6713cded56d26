/*
 * A failed API call sorted into its ApiError type, and the BaseModel the caller gets in its place.
 */
package com.fensaren.project_common.net

import com.fensaren.project_common.model.BaseModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import retrofit2.HttpException
import java.net.SocketTimeoutException

class ApiException(
    val type: ApiError,
    val code: Int,
    message: String?,
    cause: Throwable?
) : Exception(message, cause) {

    /** The failure as a response: the HTTP status (-1 when there was none) and the message. */
    fun toResponse(): BaseModel<Nothing> = BaseModel(code, message)

    companion object {
        /** An HttpException 401 is TokenInvalid, any other HttpException HttpError. */
        fun from(t: Throwable): ApiException = when (t) {
            is ApiException -> t
            is HttpException -> ApiException(
                if (t.code() == 401) ApiError.TokenInvalid else ApiError.HttpError, t.code(), t.message(), t
            )
            is SocketTimeoutException -> ApiException(ApiError.TimeOut, -1, t.message, t)
            is JsonParseException, is MalformedJsonException -> ApiException(ApiError.JsonParseError, -1, t.message, t)
            else -> ApiException(ApiError.Unknown, -1, t.message, t)
        }
    }
}
