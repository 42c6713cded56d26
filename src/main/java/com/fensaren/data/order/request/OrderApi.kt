/*
 * Declares Retrofit suspend calls for order work: pricing and creating orders, adding dishes,
 * cancelling, fetching table, parent, sub and online order details, listing and counting orders,
 * confirming or rejecting sub orders, refunds, abnormal marks and open-price updates. Write and
 * list calls send a Map built by the caller as the body. Detail lookups put the id in the URL path
 * and usually the shop id in a query string. Several pairs share one URL but decode into different
 * models, so picking a method picks the response shape, not the endpoint.
 */
package com.fensaren.data.order.request

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.OnlineOrderListModel
import com.fensaren.data.order.model.OrderModel
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method suspends and returns a BaseModel; callers check the model's own status. Paths and secret headers follow the same orderpin/delivery and
 * o2oms/merchant split as CloudPrinterApi.
 */
@JvmSuppressWildcards
interface OrderApi {
    /**
     * 订单预算接口
     */
    @POST("orderpin/order/b/v3/calculate")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Returns an OrderCalculateModel from the body the caller supplies. No state is kept between
     * this call and orderCreate, so each request has to carry everything it needs.
     */
    suspend fun orderCalculate(
        @Body params: Map<String, Any?>
    ): BaseModel<OrderCalculateModel>


    /**
     * 创建订单
     */
    @POST("orderpin/order/b/v3/pos/create")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Returns the same OrderCreateResultModel type as tableOrderAddDishes, so code that handles
     * the result can be shared between the two.
     */
    suspend fun orderCreate(
        @Body params: Map<String, Any?>
    ): BaseModel<OrderCreateResultModel>


    /**
     * 取消订单
     */
    @POST("orderpin/order/b/v3/order/cancel")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This call and historyOnlineOrderCancel both cancel, on different paths: this one is under
     * order/b/v3 and the other under delivery/b/v1.
     */
    suspend fun orderCancel(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 取消订单
     */
    @POST("orderpin/delivery/b/v1/order/cancel")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Posts to the delivery/b/v1 cancel path. The response payload is untyped.
     */
    suspend fun historyOnlineOrderCancel(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>


    /**
     * 加菜
     */
    @POST("orderpin/order/b/v3/pos/add_dishes")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Adding dishes gives back an OrderCreateResultModel, the same type as creating an order.
     */
    suspend fun tableOrderAddDishes(
        @Body params: Map<String, Any?>
    ): BaseModel<OrderCreateResultModel>

    /**
     * 堂食订单详情
     */
    @GET("orderpin/order/b/v3/order/table_order/detail/{order_id}")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Retrofit URL-encodes orderId into the path and appends shop_id as a query. Both are non-null
     * here, so a null cannot reach the request.
     */
    suspend fun getTableOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<OrderDetailModel>

    /**
     * It has the same URL as getParentOrderDetail apart from the placeholder name, but decodes the
     * reply as PhoneParentOrderDetailModel instead of OrderDetailModel.
     */
    @GET("orderpin/order/b/v3/order/pos/detail/{dishes_order_id}")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Kotlin reports a warning at every call site of this method.
     */
    @Deprecated("Use the new api getParentOrderDetail instead")
    suspend fun getNonTableOrderDetail(
        @Path("dishes_order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PhoneParentOrderDetailModel>

    /**
     * Shares its URL with getNonTableOrderDetail. Only the response model differs.
     */
    @GET("orderpin/order/b/v3/order/pos/detail/{order_id}")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun getParentOrderDetail(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<OrderDetailModel>

    /**
     * Shares its URL with getNewSubOrderDetail but decodes into PhoneSubOrderDetailModel.
     */
    @GET("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    @Deprecated("Use the new api getNewSubOrderDetail instead")
    suspend fun getSubOrderDetail(
        @Path("sub_order_id") orderId: String,
        @Query("shop_id") shopId: String?,
    ): BaseModel<PhoneSubOrderDetailModel>

    /**
     * The same sub-order URL as getSubOrderDetail, except that shopId is required and the reply is
     * decoded as SubOrderModel.
     */
    @GET("orderpin/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * For example, orderId "A1" and shopId "9" give
     * orderpin/order/b/v3/sub_order/detail/A1?shop_id=9.
     */
    suspend fun getNewSubOrderDetail(
        @Path("sub_order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<SubOrderModel>

    /**
     * 获取线上单列表
     */
    @POST("o2oms/delivery/v1/order/history/list")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Paging and filter values travel in the POST body, not in query parameters.
     */
    suspend fun getOnlineOrderList(
        @Body params: Map<String, Any?>
    ): BaseModel<OnlineOrderListModel>


    /**
     * 获取线上单详情
     */
    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Takes no shop id: only the order id in the path selects the record.
     */
    suspend fun getOnlineOrderDetail(
        @Path("order_id") orderId: String,
    ): BaseModel<OnlineOrderDetailModel>

    /**
     * Calls the same URL as getOnlineOrderDetail.
     */
    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The same response is decoded into DeliveryOrderDetailModel, for callers that need that
     * shape.
     */
    suspend fun getOnlineOrderDetailForPrint(
        @Path("order_id") orderId: String,
    ): BaseModel<DeliveryOrderDetailModel>

    /**
     * 获取子单列表
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/query")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This call and getParentOrderList both decode into OrderModel, so one parser serves both list
     * kinds.
     */
    suspend fun getSubOrderList(
        @Body params: Map<String, Any?>
    ): BaseModel<OrderModel>


    /**
     * 获取母单列表
     */
    @POST("o2oms/dishes_order/b/v2/parent_order/query")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The parent-order query takes the same kind of body and returns the same type as the
     * sub-order query.
     */
    suspend fun getParentOrderList(
        @Body params: Map<String, Any?>
    ): BaseModel<OrderModel>

    /**
     * 拒绝子单
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/cancel")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Rejects one sub order. For several at once, subOrderCancelAll uses the batch path.
     */
    suspend fun subOrderCancel(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>


    @POST("o2oms/dishes_order/b/v2/sub_order/batch_cancel")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Batch counterpart of subOrderCancel. Which orders it covers is set by the body.
     */
    suspend fun subOrderCancelAll(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 接受子单
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/confirm")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Accepts a single sub order. The response payload is untyped.
     */
    suspend fun subOrderConfirm(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 接受全部子单
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/batch_confirm")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The batch confirm path. Its body and response types match subOrderConfirm.
     */
    suspend fun subOrderConfirmAll(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>


    /**
     * 退款此笔订单
     */
    @POST("o2oms/dishes_order/v2/refund")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Sits under dishes_order/v2 without the /b/ segment that the sub-order calls use.
     */
    suspend fun orderRefund(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>


    /**
     * 标记子单异常
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/mark_abnormal")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Paired with subOrderMarkNormal, which takes the same kind of body on the mark_normal path.
     */
    suspend fun subOrderMarkAbnormal(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 标记子单正常
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/mark_normal")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Restores the normal mark that subOrderMarkAbnormal sets.
     */
    suspend fun subOrderMarkNormal(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    //更新开放价
    @POST("orderpin/order/b/v3/pos/dishes/update")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's own path.
     */
    suspend fun updateOpenPrice(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    //获取开放价列表
    @GET("orderpin/order/b/v3/order/open_price/list/")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Here order_id is a query parameter, not a path segment. The trailing slash is sent as
     * written, and a null shopId drops shop_id from the URL.
     */
    suspend fun getOpenPriceList(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String?,
    ): BaseModel<BaseListModel<OpenPriceListModel>>


    //更新开放价
    @POST("/orderpin/order/b/v3/pos/dishes/update")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * The leading slash makes Retrofit resolve this path from the host root. It reaches the same
     * endpoint as updateOpenPrice only when the base URL has no path of its own.
     */
    suspend fun updateDishesOpenPrice(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 获取订单数量
     */
    @POST("o2oms/o2oms-gateway/dishesOrder/v1/count")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This count goes through the o2oms-gateway path, but its result type is the same
     * SubOrderQuantityModel as getSubOrderQuantity.
     */
    suspend fun getOrderQuantity(
        @Body params: Map<String, Any?>
    ): BaseModel<SubOrderQuantityModel>

    /**
     * 获取子单数量
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/count")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Counts sub orders on the dishes_order path. The body chooses what is counted.
     */
    suspend fun getSubOrderQuantity(
        @Body params: Map<String, Any?>
    ): BaseModel<SubOrderQuantityModel>

    /**
     * 订单预览: the order as it would be paid, optionally clearing the cart kept for it.
     */
    @GET("orderpin/order/b/v3/order/preview/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun fetchOrderPreview(
        @Path("order_id") order_id: String,
        @Query("shop_id") shop_id: String,
        @Query("is_clear_cart") is_clear_cart: Boolean,
    ): BaseModel<PhoneParentOrderDetailModel>
}
