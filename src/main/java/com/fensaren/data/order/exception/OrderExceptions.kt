package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems

/** Business failures of placing, pricing and paying an order, by the backend's error code. */

/** 12015: some dishes of the order no longer exist or changed. */
class OrderDishesInvalidException(val failedDishesItems: List<FailedDishesItems>) : RuntimeException()

/** 30017: some dishes of the order are out of stock. */
class OrderDishesOutOfStockException(val failedDishesItems: List<FailedDishesItems>) : RuntimeException()

/** The order was not created; [message] is the backend's text. */
class OrderCreateFailedException(message: String?) : RuntimeException(message)

/** 12009: the order is not in a state that allows this operation. */
class OrderStatusAbnormalException : RuntimeException()

/** The payment did not go through; [message] is the reason to show. */
class PaymentFailedException(message: String?) : RuntimeException(message)

/** 12025: the backend computed another amount to receive. */
class FeeDifferenceException(val backendReceiveAmount: Long) : RuntimeException()

/** 12011: the paid amount does not match the order. */
class OrderAmountErrorException : RuntimeException()

/** 12036: the order is already paid. */
class AlreadyPaidException : RuntimeException()

/** 21010: the shop does not accept this payment method. */
class NotSupportPaymentMethodException : RuntimeException()
