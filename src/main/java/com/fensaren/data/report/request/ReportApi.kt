/*
 * Declares the Retrofit endpoints for the report features. Each suspend method maps to one
 * relative path and returns the server reply wrapped in BaseModel, parsed into a report model
 * type, or into Any where the reply data is left untyped. Most calls POST a parameter map as the
 * request body; the push config and email setting lookups are GETs keyed by shop id. Every method
 * sends a static url_key header and a secret header: delivery for the orderpin paths and merchant
 * for the o2oms paths.
 */
package com.fensaren.data.report.request

import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit rejects parameter types that contain wildcards, and without this the Map<String, Any?>
 * parameters would get them in their Java signatures.
 */
@JvmSuppressWildcards
interface ReportApi {
    /**
     * The parameter maps are passed through as given; this interface does not check which keys a
     * report needs.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/order/dimension_summary")
    suspend fun getOrderReportByDimensionType(@Body params: Map<String, Any?>): BaseModel<OrderReportByDimensionTypeModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/order/statistic")
    suspend fun getShopOrderDetailReport(@Body params: Map<String, Any?>): BaseModel<ShopOrderDetailReportModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/income/summary")
    suspend fun getIncomeReport(@Body params: Map<String, Any?>): BaseModel<PaymentReportModel>

    /**
     * Like sendAttendanceEmail, this returns BaseModel<Any>, so callers get no typed data back and
     * can only check the reply's status fields.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/report/push")
    suspend fun sendReportEmail(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/order/summary")
    suspend fun getShopOrderReport(@Body params: Map<String, Any?>): BaseModel<ShopOrderReportModel>

    /**
     * The online order summaries use delivery v2 paths, while the in-store summaries below use
     * report v2 paths.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v2/report/order/completed/summary")
    suspend fun onlineCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineCompletedOrderSummary>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v2/report/order/ongoing/summary")
    suspend fun onlineOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineOngoingSummary>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/in_store/order/completed/summary")
    suspend fun inStoreCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreCompletedOrderSummary>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/in_store/order/ongoing/summary")
    suspend fun inStoreOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreOngoingSummary>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/in_store/order/detail")
    suspend fun getInStoreOrderDetail(@Body params: Map<String, Any?>): BaseModel<InStoreOrderDetailModel>

    /**
     * Attendance has a list call here and an email call next, each with its own path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/attendance/list")
    suspend fun getAttendanceReportList(@Body params: Map<String, Any?>): BaseModel<AttendanceListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/attendance/email")
    suspend fun sendAttendanceEmail(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * This is the same GET path as getMultiEmailSendSetting; the two differ only in the model the
     * reply is parsed into and in whether shopId may be null. Annotation order makes no difference
     * to Retrofit.
     */
    @GET("orderpin/report/v1/push_config/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPushConfig(@Path("shop_id") shopId: String): BaseModel<ReportPushConfigModel>

    /**
     * ReportRepositoryUpdateReportPushConfigHandler passes its Map<String, Any> here and turns any
     * thrown error into a BaseModel itself.
     */
    @POST("orderpin/report/v1/push_config/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateReportPushConfig(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * This and the other two o2oms dish queries send the merchant secret but keep the same url_key
     * as the orderpin calls.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop_statistics/history_dishes_sales_data/query")
    suspend fun getTopDishDetailReport(@Body params: Map<String, Any?>): BaseModel<TopDishDetailReportModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/dishes_sales/in_store/summary")
    suspend fun getTopDishReport(@Body params: Map<String, Any?>): BaseModel<TopDishReportModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/dishes_category_sales/in_store/summary")
    suspend fun getTopDishCategoryReport(@Body params: Map<String, Any?>): BaseModel<TopDishCategoryReportModel>

    /**
     * The per-dish detail query returns a DishDetailReportModel, separate from the top-dish and
     * category detail models.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop_statistics/history_dishes_sales_detail/query")
    suspend fun getDishDetailReport(@Body params: Map<String, Any?>): BaseModel<DishDetailReportModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop_statistics/history_dishes_category_sales_data/query")
    suspend fun getTopDishCategoryDetailReport(@Body params: Map<String, Any?>): BaseModel<TopDishCategoryDetailReportModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v1/order/operation_summary")
    suspend fun getSpecialOperationReport(@Body params: Map<String, Any?>): BaseModel<SpecialOperationReportModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/report_setting/uniform_cycle_time")
    suspend fun getShopReportSetting(@Body params: Map<String, Any?>): BaseModel<ShopReportSettingModel>

    /**
     * All print data for the requested report types comes back in one ReportPrintDataModel reply.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/report/print/query")
    suspend fun getReportPrintDataByTypes(@Body params: Map<String, Any?>): BaseModel<ReportPrintDataModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/report/v1/push_config/{shop_id}")
    suspend fun getMultiEmailSendSetting(@Path("shop_id") shopId: String?):  BaseModel<MultiEmailSendSettingModel>

}
