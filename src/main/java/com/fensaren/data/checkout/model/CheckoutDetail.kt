/*
 * Carries the detail of one order at checkout as a plain data holder. It combines a fare model
 * from the order detail package with the checkout record list and food-back record types from this
 * package.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel

/**
 * Every property has a default, so an instance can be built with no arguments. Most fields are
 * nullable and start as an empty string, zero or null. Only delivery_platform and fare are
 * non-null, so callers can read those two without a null check.
 */
data class CheckoutDetail(
    var order_id: String? = "",                                             //订单id
    var shop_id: String? = "",                                             //店铺id
    var table_num: String? = "",                                           //桌号
    var pick_up_code: String? = "",                                        //取餐号
    var order_type: String? = "",                                          //订单类型
    var create_at: Long? = 0,                                              //创建时间
    var cashier_checkout_record_list: List<CheckoutRecordList>? = null,     //收银信息
    var food_back_record: FoodBackRecordModel? = null,                      //退菜记录
    var delivery_platform: String = "",                                    //订单配送方式
    var fare: OrderDetailFareModel = OrderDetailFareModel(),                //金额信息
    var creator: String? = "",                                             //创建人id
    var origin: String? = "",                                               //来源
    var remark: String? = ""                                                //备注
)
