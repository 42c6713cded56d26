package com.fensaren.project_common.config.request

import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@JvmSuppressWildcards
interface ConfigApi {

    /**
     * 获取app配置
     */
    @Headers(
        "secret:config",
        "url_key:domain_api_disoo"
    )
    /**
     * The model's data is nullable, so callers check it as well as code.
     */
    @POST("base/config/all")
    suspend fun requestConfig(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

}
