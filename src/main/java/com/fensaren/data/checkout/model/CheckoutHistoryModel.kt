/*
 * Describes one past checkout: its charges, discounts, dishes, fare totals, operator and payment
 * methods.
 */
package com.fensaren.data.checkout.model

/**
 * Only special_discount_list is a val. The extra charges, temporary charges and special discounts
 * share the AdditionalCostsList type. The nullable lists default to null, while dishes_item_list
 * defaults to an empty list.
 */
data class CheckoutHistoryModel(
    var id: String = "",                                        //结账单id
    var create_at: Long = 0,                                    //创建时间
    var additional_costs_list: List<AdditionalCostsList>? = null,      //额外费用
    var temporary_charge_list: List<AdditionalCostsList>? = null,      //额外费用
    var discount_info: DiscountInfo? = null,                    //优惠信息
    var dishes_item_list: List<DishesItem> = listOf(),          //菜品信息
    var fare: OrderFare = OrderFare(),                          //结账金额信息
    var operator_info:OperatorInfo = OperatorInfo(),            //结账人信息
    var payment_info_list:List<PaymentInfoList>? = null,      //支付方式信息
    val special_discount_list: List<AdditionalCostsList>? = null,     //特殊优惠
)
