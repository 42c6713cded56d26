package com.fensaren.data.table.request

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableScanModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 桌台相关接口
 */
@JvmSuppressWildcards
interface TableApi {
    /**
     * 获取桌台列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/v1/table/in_store")
    suspend fun getTableList(@Body params: Map<String, Any?>): BaseModel<TableListModel>

    /**
     * 桌台换台
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/table/change")
    suspend fun changeOrderTable(@Body params: Map<String, Any?>): BaseModel<ChangeTableResultModel>

    /**
     * 退菜
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/food_back")
    suspend fun returnDish(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取桌台列表筛选分组
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v3/group/query")
    suspend fun getTableFilterGroupList(@Body params: Map<String, Any?>): BaseModel<TableFilterGroupListModel>

    /**
     * 查询扫码桌台结果
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v3/code/query")
    suspend fun queryTableScanResult(@Body params: Map<String, Any?>): BaseModel<TableScanModel>

    /**
     * 桌台关闭
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/table/close")
    suspend fun closeTable(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取空桌列表
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/simple_info/query_all_empty")
    suspend fun queryAllEmptyTableList(@Body params: Map<String, Any?>): BaseModel<EmptyTableListModel>

    /**
     * 查询桌台简要信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/dishes_table/v2/simple_info/query")
    suspend fun queryTableSimpleInfo(@QueryMap params: Map<String, Any?>): BaseModel<TableSimpleInfoModel>

    /**
     * 获取桌台状态统计
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/v1/table/status_statistic/{shop_id}")
    suspend fun queryTableStatusCount(
        @Path("shop_id") shopId: String
    ): BaseModel<TableStatusListModel>

    /**
     * 获取桌台订单详情
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/order/table_order/detail/{order_id}")
    suspend fun getTableOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<PhoneTableDetailModel>
}
