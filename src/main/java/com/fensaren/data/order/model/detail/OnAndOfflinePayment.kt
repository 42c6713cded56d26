/*
 * Holds one order's payment state as a plain value: totals, discounts, paid and unpaid amounts,
 * fee and tax breakdowns, and the records of each payment. It has no logic of its own. Every field
 * is nullable, and several default to null so callers may omit them. Paid and unpaid forms of the
 * service fee, package fee and dish taxes sit side by side.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.AdditionalCostModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.detail_v2.UnpaidDishesTaxesModel

/**
 * As a data class, equals, hashCode and copy use every constructor field. special_discount_list is
 * the only var, so changing it after construction changes equality and hash, which breaks lookup
 * if the instance is already a key in a hash-based map or set.
 */
data class OnAndOfflinePayment(
    val additional_costs: List<AdditionalCostModel?>?,
    val additional_costs_paid_amount: Long?,
    val change_amount: Long?,
    val coupon_total: Long? = null,
    val round_down_amount: Long? = null,
    val discount_amount: Long?,
    val discount_total: Long?,
    val dishes_paid_amount: Long?,
    val paid_amount: Long?,
    val pay_amount_infos: List<PayAmountInfos?>?,
    val pay_records: List<PayRecord?>?,
    val payable_amount: Long?,
    val unpaid_additional_costs: List<AdditionalCostModel?>?,
    val unpaid_amount: Long?,
    val pay_at: Long?,
    val payment_id: String?,
    val platform_trade_id: String?,
    val transaction_fee: Long?,
    val temporary_charge_amount: Long?,
    var special_discount_list:  List< AdditionalCostsList>? = null,
    val special_discount_total: Long?,
    val special_discount_amount: Long?,

    // 未支付的小费服务费和打包费信息
    val unpaid_service_fee: ServiceFeeModel? = null,
    val unpaid_package_fee: Long? = null,
    //支付完以后已经支付的 服务费信息
    val paid_service_fee:  ServiceFeeModel? = null,
    //支付完后 已经支付的打包费信息
    val paid_package_fee:  Long? = null,
    //支付完以后已经支付的菜品及价格信息
    val paid_dishes_taxes: List<TaxModel>? = null,
    val tax_special_discount_total: Long? = null,
    val tax_discount_amount: Long? = null,
    //未支付某个条信息
    val unpaid_dishes_taxes: List<UnpaidDishesTaxesModel>? = null

)
