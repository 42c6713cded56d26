package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * Payment snapshot of an order. Five nullable fields (special_discount_total,
 * special_discount_amount, coupon_total, round_down_amount, temporary_charge_amount) have no
 * default, so every constructor call must pass them, even as null. List fields default to null
 * rather than empty, so readers must handle both. equals and copy cover every field listed here.
 */
data class PaymentInfo(
    var additional_costs: List<AdditionalCostsList>? = null,

    var additional_costs_paid_amount: Long? = 0L,

    /**
     * amount of change
     */
    var change_amount: Long = 0L,

    var discount_amount: Long = 0L,

    var discount_total: Long = 0L,

    var dishes_paid_amount: Long = 0L,

    var paid_amount: Long = 0L,

    /**
     * Payable amount
     */
    var payable_amount: Long = 0L,

    var pay_amount_infos: List<PayInfo>? = null,

    /**
     * Unpaid amount, the amount of the entire order the user has not paid yet.
     */
    var unpaid_amount: Long = 0L,

    /**
     * Unpaid dishes and fees
     */
    var unpaid_additional_costs: List<AdditionalCost>? = null,

    /**
     * Payment records
     */
    var pay_records: List<PayRecord>? = null,

    /**
     * Payment Time
     */
    var pay_at: Long = 0L,

    /**
     * Order PaymentId
     */
    var payment_id: String = "",

    /**
     * Transaction number for third-party payment platforms
     */
    var platform_trade_id: String = "",

    var transaction_fee: Long = 0L,

    var special_discount_list: List<AdditionalCostsList>? = null,

    val special_discount_total: Long?,

    val special_discount_amount: Long?,

    var coupon_total: Long?,

    var round_down_amount: Long?,

    var temporary_charge_amount: Long?,

    val unpaid_service_fee: ServiceFeeModel? = null,

    val unpaid_package_fee: Long? = null,

    val paid_service_fee: ServiceFeeModel? = null,

    val paid_package_fee: Long? = null,

    val paid_dishes_taxes: List<TaxModel>? = null,

    val tax_special_discount_total: Long? = null,

    val tax_discount_amount: Long? = null,

    val unpaid_dishes_taxes: List<UnpaidDishesTaxesModel>? = null,

    var temporary_charge_list: List<AdditionalCost>? = null,
)
