/*
 * Wraps the order endpoints of OrderApi as suspend calls that each return a Kotlin Result. Every
 * method builds its parameters, runs the request on the IO dispatcher with withContext, and then
 * reads the response code. Code 0 with non-null data becomes success, and other outcomes become
 * exceptions. calculateOrder and createOrder also turn codes 12015 and 30017 into dish-specific
 * exceptions, but only when failed_dishes_items is present, so callers can show which dishes
 * failed. The only shared state is the injected orderApi.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * orderApi is internal, so code elsewhere in the module can reach the raw API without these Result
 * mappings.
 */
class OrderRepository constructor(internal val orderApi: OrderApi) : NetSource {
    // fetchOrderDetail
    suspend fun fetchOrderDetail(
        shop_id: String,
        id: String
    ): Result<PhoneParentOrderDetailModel> {
        val baseModel = withContext(Dispatchers.IO) {
            orderApi.getNonTableOrderDetail(orderId = id, shopId = shop_id)
        }
        // A null response, a nonzero code, or code 0 with null data all become a
        // CommonApiException, which carries no server message.
        return if (baseModel?.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun fetchOrderPreview(
        shop_id: String,
        id: String,
        is_clear_cache: Boolean
    ): Result<PhoneParentOrderDetailModel> {
        val baseModel = withContext(Dispatchers.IO) {
            // The is_clear_cache argument is sent to the API as its is_clear_cart parameter.
            orderApi.fetchOrderPreview(
                order_id = id, shop_id = shop_id,
                is_clear_cart = is_clear_cache
            )
        }
        return if (baseModel?.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // 结算
    suspend fun calculateOrder(
        shop_id: String,
        type: String,
        dishes_items: List<OrderCreateDishModel>,
        delivery_platform: String = "",
        channel: String = "kiosk",
        fare_version: String = ""
    ): Result<OrderCalculateModel> {
        // The map is made mutable so optional keys can be added afterwards. Blank
        // delivery_platform is left out entirely, while fare_version is always sent, even when
        // empty.
        val requestBody = mapOf(
            "shop_id" to shop_id,
            "type" to type,
            "dishes_items" to dishes_items,
            "channel" to channel,
            "fare_version" to fare_version
        ).toMutableMap()
        if (!delivery_platform.isNullOrBlank()) {
            requestBody["delivery_platform"] = delivery_platform
        }
        val baseModel = withContext(Dispatchers.IO) {
            orderApi.orderCalculate(
                params = requestBody
            )
        }
        // The dish exceptions need both the code and failed_dishes_items. For example, code 30017
        // with null data falls through to CommonApiException.
        if (baseModel?.code == 0 && baseModel.data != null) {
            return Result.success(baseModel.data!!)
        } else if (baseModel?.code == 12015 && baseModel.data?.failed_dishes_items != null) {
            return Result.failure(OrderDishesInvalidException(baseModel.data!!.failed_dishes_items!!))
        } else if (baseModel?.code == 30017 && baseModel.data?.failed_dishes_items != null) {
            return Result.failure(OrderDishesOutOfStockException(baseModel.data!!.failed_dishes_items!!))
        } else {
            return Result.failure(CommonApiException())
        }
    }

    // 取消订单
    suspend fun cancelOrder(
        shop_id: String,
        type: String,
        order_id: String,
        reason: String
    ): Result<Unit?> {
        val baseModel = withContext(Dispatchers.IO) {
            // The type argument is sent as reason_enum and reason as reason_message.
            orderApi.orderCancel(
                mapOf("shop_id" to shop_id, "reason_enum" to type, "order_id" to order_id, "reason_message" to reason)
            )
        }
        // Only the code is checked and any data is ignored, so success always carries null.
        return if (baseModel?.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun createOrder(
        shop_id: String,
        dishes_items: List<OrderCreateDishModel>,
        type: String,
        table_id: String = "",
        third_party_delivery: String = "",
        pay_at_pickup: Boolean? = false,
        remark: String = "",
        pickup_code: String = "",
        channel: String = "kiosk",
        fare_version: String = ""
    ): Result<OrderCreateResultModel> {
        val requestBody = mapOf(
            "shop_id" to shop_id,
            "type" to type,
            "remark" to remark,
            "dishes_items" to dishes_items,
            "channel" to channel,
            "fare_version" to fare_version
        ).toMutableMap()
        // At most one optional field is added, with third-party delivery first, then pickup code,
        // then table id. For example, third_party_delivery "X", pickup_code "123" and table_id "5"
        // send only third_party_delivery with pick_up_code "123", and the table id is dropped.
        if (!third_party_delivery.isNullOrBlank()) {
            // platform_type is "customized" only when pay_at_pickup is true; false and null both
            // give "preset".
            requestBody["third_party_delivery"] = mapOf(
                "platform" to third_party_delivery,
                "pick_up_code" to pickup_code,
                "platform_type" to if (pay_at_pickup == true) "customized" else "preset"
            )
        } else if (third_party_delivery.isNullOrBlank() && !pickup_code.isNullOrBlank()) {
            requestBody["custom_pick_up_code"] = pickup_code
        } else if (!table_id.isNullOrBlank()) {
            requestBody["table_id"] = table_id
        }
        val baseModel = withContext(Dispatchers.IO) {
            orderApi.orderCreate(
                params = requestBody
            )
        }
        if (baseModel?.code == 0 && baseModel.data != null) {
            return Result.success(baseModel.data!!)
        } else if (baseModel?.code == 12015 && baseModel.data?.failed_dishes_items != null) {
            return Result.failure(OrderDishesInvalidException(baseModel.data!!.failed_dishes_items!!))
        } else if (baseModel?.code == 30017 && baseModel.data?.failed_dishes_items != null) {
            return Result.failure(OrderDishesOutOfStockException(baseModel.data!!.failed_dishes_items!!))
        } else {
            // Unlike the other methods, this fallback passes the server msg along, which is null
            // when the response itself is null.
            return Result.failure(OrderCreateFailedException(baseModel?.msg))
        }
    }
}
