/*
 * Declares the Retrofit endpoints for the waiter-call records: list, detail, batch handling and
 * update. Each is a suspend call that returns its payload wrapped in BaseModel. The list,
 * batch-handle and update calls send a free-form map as the request body, while the detail call
 * puts the record id into the URL path. Every call carries the same two headers, and all four are
 * marked deprecated.
 */
package com.fensaren.data.call_waiter.request

import com.fensaren.data.call_waiter.model.CallWaiterDetailModel
import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Keeps Map<String, Any?> free of Java wildcards, so Retrofit's body converter sees the exact
 * declared parameter type.
 */
@JvmSuppressWildcards
interface CallWaiterApi {
    //呼叫服务列表
    @Deprecated("")
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallWaiterList(@Body params: Map<String, Any?>): BaseModel<CallWaiterListModel>

    //呼叫服务详情
    @Deprecated("")
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallWaiterDetail(
        @Path("record_id") recordId: String,
    ): BaseModel<CallWaiterDetailModel>

    //批量处理呼叫服务记录
    @Deprecated("")
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchHandle(@Body params: Map<String, Any?>): BaseModel<Any>

    //更新呼叫服务记录
    @Deprecated("")
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun updateRecord(@Body params: Map<String, Any?>): BaseModel<Any>

}
