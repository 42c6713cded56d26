/*
 * Retrofit endpoints for the message center: a history query sent as URL query parameters, then a
 * read-mark and a device-token refresh sent as request bodies, all tagged with the message
 * headers.
 */
package com.fensaren.data.manage.request

import com.fensaren.data.manage.model.Messages
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Suppressing wildcards lets Retrofit read the plain Map types of the QueryMap and Body
 * parameters.
 */
@JvmSuppressWildcards
interface MessageCenterApi {
    /**
     * 历史消息
     */
    @GET("message_center/v1/user_message/query")
    @Headers("secret:message", "url_key:domain_api_disoo")
    suspend fun getMessageList(
        @QueryMap params: Map<String, Any?>
    ): BaseModel<Messages>

    /**
     * 已读消息
     */
    @POST("message_center/v1/read")
    @Headers("secret:message", "url_key:domain_api_disoo")
    suspend fun readMessage(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 刷新设备 token
     */
    @POST("message_center/v1/refresh_user_device")
    @Headers("secret:message", "url_key:domain_api_disoo")
    suspend fun setToken(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
}
