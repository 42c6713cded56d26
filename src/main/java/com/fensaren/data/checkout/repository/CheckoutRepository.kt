/*
 * Turns checkout, bill, order and offline-payment server calls into Kotlin Result values. Each
 * suspend method makes one call on checkoutApi or ghlPayApi inside Dispatchers.IO, so the request
 * is off the caller's thread. It then treats response code 0 as success, usually only when data is
 * also non-null. Selected nonzero codes become specific exception types, and anything else becomes
 * CommonApiException. No method keeps state between calls; results depend only on the arguments
 * and the server response.
 */
package com.fensaren.data.checkout.repository

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.AlreadyPaidException
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderAmountErrorException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.module_data.R
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonServerException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both API objects are internal rather than private, so other code in the same module can reach
 * them directly and bypass this mapping.
 */
class CheckoutRepository(
    private val context: Context,
    internal val checkoutApi: CheckoutApi,
    internal val ghlPayApi: GhlPayApi
) : NetSource {
    /**
     * Submits the bill with the caller's params as a mutable copy. It returns the parsed model
     * only when the code is 0 and data is present; a code of 0 with null data falls through to the
     * generic failure at the end.
     */
    suspend fun checkout(
        params: Map<String, Any?>,
    ): Result<BillCheckoutResultModel> {
        val apiResult = withContext(Dispatchers.IO) { checkoutApi.BillCheckout(params.toMutableMap()) }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            // The failure codes are checked one at a time, and the first match wins. A code that
            // matches none of them, including 0 with no data, ends in a CommonApiException without
            // a message.
            if (apiResult.code == 12009) {
                return Result.failure(OrderStatusAbnormalException())
            } else if (apiResult.code == 12018) {
                // On 12018 the response data is still read, because the rejected dish items travel
                // in the error response. The exception receives null when data or that field is
                // missing.
                val data = apiResult.data
                return Result.failure(
                    CheckoutSplitResponseDishesErrorException(
                        data?.error_dishes_items
                    )
                )
            } else if (apiResult.code == 21011 || apiResult.code == 21012) {
                return Result.failure(PaymentFailedException(apiResult.reason))
            } else if (apiResult.code == 1014) {
                // another transaction is still in progress
                return Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
            } else if (apiResult.code == 12025) {
                // The backend amount is passed on when it is present. If data or
                // backend_receive_amount is null, the exception carries 0L instead.
                return Result.failure(FeeDifferenceException(apiResult.data?.backend_receive_amount?:0L))
            } else if (apiResult.code == 12011) {
                return Result.failure(OrderAmountErrorException())
            } else if (apiResult.code == 28008) {
                // shift has not been started
                return Result.failure(CommonApiException(StringUtils.getString(R.string.shift_not_started_checkout)))
            } else if (apiResult.code == 12036) {
                return Result.failure(AlreadyPaidException())
            } else if (apiResult.code == -1){
                return Result.failure(CommonServerException())
            }
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Success carries no payload: the caller only learns that the code was 0, and any returned
     * data is ignored.
     */
    suspend fun confirm(
        shopId: String?,
        orderId: String?,
        billId: String?,
    ): Result<Any?> {
        val apiResult = withContext(Dispatchers.IO) { checkoutApi.confirm(shopId, orderId, billId) }
        if (apiResult.code == 0) {
            return Result.success(null)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * The Result can be a success that holds null when the code is 0 but data or its items are
     * missing, so callers must handle a null list.
     */
    suspend fun getItems(
        shopId: String?,
        orderId: String?,
    ): Result<List<*>?> {
        val apiResult = withContext(Dispatchers.IO) { checkoutApi.getItems(shopId, orderId) }
        if (apiResult.code == 0) {
            return Result.success(apiResult.data?.items)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * ignore_device_status_check defaults to false and is forwarded as given, including when a
     * caller passes null explicitly.
     */
    suspend fun getPayDevices(
        shopId: String?,
        orderId: String?,
        is_wizarpos_biz_check: String?,
        ignore_device_status_check: Boolean? = false,
    ): Result<List<PayDeviceListItemModel?>?> {
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.getPayDevices(
                shopId,
                orderId,
                is_wizarpos_biz_check,
                ignore_device_status_check
            )
        }
        // An empty or missing device list counts as failure even when the code is 0. For example,
        // code 0 with device_list = [] returns CommonApiException, not an empty success.
        if (apiResult.code == 0 && apiResult.data?.device_list?.isNotEmpty() == true) {
            // copy each device, adding the list's cancel flag and the requested values
            return Result.success(
                apiResult.data!!.device_list!!.map {
                    // Three constructor slots are always set to null here. A null orderId or
                    // is_wizarpos_biz_check becomes "" on every item, so the items never hold null
                    // in those two positions.
                    PayDeviceListItemModel(
                        it.device_id,
                        apiResult.data!!.is_need_cancel,
                        it.name,
                        it.isConnect,
                        it.isEnable,
                        it.description,
                        it.model,
                        null,
                        null,
                        null,
                        it.platform,
                        it.method,
                        orderId.orEmpty(),
                        is_wizarpos_biz_check.orEmpty()
                    )
                }
            )
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Success requires both code 0 and non-null data. The detail is returned untyped as Any.
     */
    suspend fun getBillDetail(
        billId: String?,
    ): Result<Any> {
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.getBillDetail(billId)
        }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Builds the offline-payment request map by hand from the arguments. Entries whose value is
     * null are still placed in the map, so the API layer decides whether they are sent. currency
     * defaults to PriceFormatter.currencyCode, read when the call is made.
     */
    suspend fun payOrder(
        shopId: String = "",
        orderId: String? = null,
        currency: String? = PriceFormatter.currencyCode,
        roundAmount: Long,
        payMethod: String?,
        payment_timeout_ms: Long? = null,
        idempotency_id: String? = null,
        feeAmount: Long = 0,
        payment_id: String? = "",
        payment_submitter_id: String? = "",
        terminal_id: String? = "",
        extension_data: Map<String, Any?>? = null,
        use_sunmi_bridge: String? = null,
        queue_grouping_policy: String?,
    ): Result<CheckoutOfflinePayResultModel> {
        val apiResult = withContext(Dispatchers.IO) {
            ghlPayApi.offlinePayCheckout(
                mutableMapOf(
                    "shop_id" to shopId,
                    "amount" to roundAmount,
                    "currency" to currency,
                    "payment_method" to payMethod,
                    "payment_timeout_ms" to payment_timeout_ms,
                    "idempotency_id" to idempotency_id,
                    "order_id" to orderId,
                    "fee_amount" to feeAmount,
                    "payment_id" to payment_id,
                    "payment_submitter_id" to payment_submitter_id,
                    "terminal_id" to terminal_id,
                    "use_sunmi_bridge" to use_sunmi_bridge,
                    "extension_data" to extension_data,
                    "queue_grouping_policy" to queue_grouping_policy,
                )
            )
        }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            // The mapping differs from checkout: 21010 is recognised here, while codes such as
            // 12025 or -1 are not and fall through to the final failure.
            if (apiResult.code == 21010) {
                return Result.failure(NotSupportPaymentMethodException())
            } else if (apiResult.code == 21011 || apiResult.code == 21012) {
                return Result.failure(PaymentFailedException(apiResult.reason))
            } else if (apiResult.code == 12009) {
                return Result.failure(OrderStatusAbnormalException())
            } else if (apiResult.code == 12018) {
                // As in checkout, the rejected dish items are read from the error response's data
                // when it exists.
                val data = apiResult.data
                return Result.failure(
                    CheckoutSplitResponseDishesErrorException(
                        data?.error_dishes_items
                    )
                )
            }
            // Unmatched codes keep the server's msg and reason, joined by a space, as the
            // exception message.
            return Result.failure(CommonApiException("${apiResult.msg} ${apiResult.reason}"))
        }
    }

    /**
     * Sends the numeric action for one order. The success value is the response data, so code 0
     * with null data is still reported as failure.
     */
    suspend fun updateOrderAction(
        shopId: String?,
        orderId: String?,
        action: Int,
    ): Result<Any?> {
        val params = mapOf(
            "action" to action,
            "order_id" to orderId,
            "shop_id" to shopId,
        )
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.operateInStoreOrder(params.toMutableMap())
        }
        // The safe call on apiResult means a null response falls into the failure branch instead
        // of throwing.
        if (apiResult?.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            return Result.failure(CommonApiException())
        }

    }

    /**
     * Success returns the code itself, which is always 0 on this branch.
     */
    suspend fun reportPayment(
        shopId: String?,
        orderId: String?,
        status: String?,
        paymentId: String?,
    ): Result<Any?> {
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.reportPayment(
                shop_id = shopId,
                order_id = orderId,
                status = status,
                payment_id = paymentId
            )
        }
        if (apiResult.code == 0) {
            return Result.success(apiResult.code)
        } else {
            // Failure keeps msg and reason so the caller can show why the report was rejected.
            return Result.failure(CommonApiException("${apiResult.msg} ${apiResult.reason}"))
        }
    }

    /**
     * Goes through ghlPayApi, the same API that payOrder uses, with only the shop and order ids in
     * the request map.
     */
    suspend fun cancelPayment(
        shopId: String?,
        orderId: String?,
    ): Result<Any?> {
        val apiResult = withContext(Dispatchers.IO) {
            ghlPayApi.cancelOfflinePay(
                mutableMapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId,
                )
            )
        }
        if (apiResult.code == 0) {
            return Result.success(apiResult.code)
        } else {
            return Result.failure(CommonApiException("${apiResult.msg} ${apiResult.reason}"))
        }

    }

    /**
     * Returns the same model type as checkout, but any failure code is reduced to a
     * CommonApiException with no message.
     */
    suspend fun queryOrderStatus(
        shopId: String?,
        orderId: String?,
    ): Result<BillCheckoutResultModel> {
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.queryOrderStatus(
                shopId,
                orderId
            )
        }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Payment codes are mapped like payOrder's first two cases. Order-status and dish errors are
     * not singled out here, so 12009 or 12018 become the generic failure.
     */
    suspend fun preCheckout(
        payload: PreCheckoutModel,
        shopId: String?,
        orderId: String?,
    ): Result<BillCheckoutResultModel> {
        val apiResult = withContext(Dispatchers.IO) {
            checkoutApi.preCheckout(
                shopId = shopId,
                orderId = orderId,
                payload = payload
            )
        }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else if (apiResult.code == 21010) {
            return Result.failure(NotSupportPaymentMethodException())
        } else if (apiResult.code == 21011 || apiResult.code == 21012) {
            return Result.failure(PaymentFailedException(apiResult.reason))
        } else {
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Success requires non-null data and returns it untyped. The shop and order ids are passed by
     * name, so the argument order does not matter.
     */
    suspend fun getOrderDetail(
        shopId: String?,
        orderId: String?,
    ): Result<Any> {
        val apiResult = withContext(Dispatchers.IO) { checkoutApi.getOrderDetail(shop_id = shopId, order_id = orderId) }
        if (apiResult.code == 0 && apiResult.data != null) {
            return Result.success(apiResult.data!!)
        } else {
            return Result.failure(CommonApiException())
        }
    }
}
