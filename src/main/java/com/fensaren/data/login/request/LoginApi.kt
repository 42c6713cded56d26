package com.fensaren.data.login.request

import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Account sign-in on the user service (ums), next to UserApi's password update.
 */
@JvmSuppressWildcards
interface LoginApi {

    /**
     * 登录: username, md5 of the password (lower-case hex), device_model and optional device_type.
     */
    @POST("ums/user/v2/login")
    @Headers("secret:user", "url_key:domain_api_disoo")
    suspend fun login(@Body params: Map<String, String>): BaseModel<UserInfo>

    /**
     * 退出登录: the token to end.
     */
    @POST("ums/user/v2/logout")
    @Headers("secret:user", "url_key:domain_api_disoo")
    suspend fun logout(@Body params: Map<String, String>): BaseModel<Any>

    /**
     * 校验密码 of the signed-in account.
     */
    @POST("ums/user/v2/password/validate")
    @Headers("secret:user", "url_key:domain_api_disoo")
    suspend fun validatePsw(@Body params: Map<String, String>): BaseModel<Any>
}
