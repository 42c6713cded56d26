/*
 * Declares the Retrofit endpoints for call-waiter records and the shop's call-waiter setting.
 * Listing, status updates and batch handling send a free-form parameter map as the request body,
 * while the detail and setting lookups put the id in the path. Every method is a suspend call that
 * returns the shared BaseModel wrapper, so callers must check its code themselves.
 */
package com.fensaren.data.manage.request

import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.data.manage.model.CallServiceEntrySettingModel
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Keeps the Map<String, Any?> parameter types free of Java wildcards in the generated signatures,
 * which Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface CallServiceApi {
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallServiceRecordList(
        @Body params: Map<String, Any?>
    ): BaseModel<CallServiceListModel>

    /**
     * record_id is substituted into the URL path, so the caller passes the bare id string.
     */
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallServiceRecordDetail(
        @Path("record_id") recordId: String
    ): BaseModel<CallServiceDetailModel>

    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun updateCallServiceRecordStatus(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchHandleCallServiceRecord(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallServiceEntryConfig(
        @Path("shop_id") shopId: String
    ): BaseModel<CallServiceEntrySettingModel>
}
