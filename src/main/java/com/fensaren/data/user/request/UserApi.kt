/*
 * Retrofit suspend endpoints for deleting the account, querying permissions by shop and device
 * type, and changing the password, each returning a BaseModel wrapper. Every call carries secret
 * and url_key headers; the password change uses the user secret under the ums path, the other two
 * the merchant secret under o2oms.
 */
package com.fensaren.data.user.request

import com.fensaren.data.user.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Keeps Kotlin from emitting wildcard generics, so Retrofit sees the body parameter as plain
 * Map<String, Object>.
 */
@JvmSuppressWildcards
interface UserApi {

    /**
     * 注销账号
     * */
    @POST("o2oms/user/v2/cancel")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun deleteAccount(): BaseModel<Any>

    /**
     * 获取权限列表
     * @param shopId 店铺ID
     * @param deviceType 设备类型
     * */
    @GET("o2oms/user/v2/permission/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String,
    ): BaseModel<UserPermission>

    /**
     * 修改密码
     * */
    @POST("ums/user/v2/password/update")
    @Headers("secret:user", "url_key:domain_api_disoo")
    suspend fun modifyPassword(@Body params: Map<String, Any?>): BaseModel<Any>
}
