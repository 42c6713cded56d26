package com.fensaren.data.change_schedule

import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Shifts (换班) of a shop: start and end a shift, the current and past shifts, what a shift sold
 * and refunded, and the cash drawer's records. Lists are paged by page_num / page_size.
 */
@JvmSuppressWildcards
interface ChangeScheduleApi {

    /** 开始换班: shop_id and the cash in the drawer at the start. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/shift/start")
    suspend fun startChangeSchedule(@Body params: Map<String, Any?>): BaseModel<Any>

    /** 结束换班: shop_id, shift_id and the counted cash. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/shift/end")
    suspend fun shiftEnd(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/shift/current")
    suspend fun queryCurrentShift(@Body params: Map<String, Any?>): BaseModel<ShiftInfoModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/shift/v1/shift/ongoing/{shop_id}")
    suspend fun getOngoingShift(@Path("shop_id") shopId: String): BaseModel<OngoingShiftModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/shift/v1/shift/history")
    suspend fun queryHistoryShift(@QueryMap params: Map<String, Int>): BaseModel<BaseListModel<ShiftInfoItemModel>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/shift/v1/shift/print_detail/{shift_id}")
    suspend fun getShiftPrintDetail(@Path("shift_id") shiftId: String): BaseModel<PrintShiftDetailModel>

    /** Prints the shift's summary on the shop's cloud printer. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/shift/print")
    suspend fun cloudPrintShiftDetail(@Body params: Map<String, Any?>): BaseModel<Any>

    /** Dishes sold (status paid) or refunded (status refunded) in a shift. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/shift/dishes_statistics")
    suspend fun dishesStatistics(@Body params: Map<String, Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/shift/v1/cash_drawer/operate_record")
    suspend fun cashDrawerOperateRecord(@Body request: CashDrawerOperateRecodeRequestModel): BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>
}
