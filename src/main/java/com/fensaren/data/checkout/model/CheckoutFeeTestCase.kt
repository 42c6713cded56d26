/*
 * Holds one checkout fee case as two immutable data-class trees: a request carrying order lines,
 * extra charges, discounts, fare and payments, and a MatchData fee breakdown with service fee,
 * extra fees, tax and payable amount. Every field is nullable, so readers must handle absent
 * values, and data-class equality compares whole trees field by field.
 */
package com.fensaren.data.checkout.model

data class CheckoutFeeTestCase(
    val matchData: MatchData?,
    val req: Req?
) {
    /**
     * Nested types are scoped by their parent, so MatchData.ServiceFee and Req.ServiceFee are
     * distinct; the first splits a fee into tax, total and without_tax, the second carries only an
     * amount.
     */
    data class MatchData(
        val extra_fee: List<ServiceFee>?,
        val payable: Long?,
        val service_fee: ServiceFee?,
        val tax_amount: Long?
    ) {
        data class ServiceFee(
            val tax: Long?,
            val total: Long?,
            val without_tax: Long?,
            val name: String?
        )
    }

    data class Req(
        val additional_charges_list: List<AdditionalCharges>?,
        val discount_info: DiscountInfo?,
        val dishes_item_list: List<DishesItem>?,
        val fare: Fare?,
        val order_id: String?,
        val payment_info_list: List<PaymentInfo>?,
        val service_fee: ServiceFee?,
        val shop_id: String?
    ) {
        data class AdditionalCharges(
            val amount: Long?,
            val name: String?
        )

        data class DiscountInfo(
            val discount_amount: Long?,
            val tax_discount_list: List<TaxDiscount>?,
            val total_discount_amount: Long?
        ) {
            data class TaxDiscount(
                val amount: Long?,
                val name: String?
            )
        }

        /**
         * Quantity is an Int, while every monetary field here is a Long.
         */
        data class DishesItem(
            val id: String?,
            val quantity: Int?,
            val sub_order_id: String?
        )

        data class Fare(
            val change_total: Long?,
            val package_fee: Long?,
            val pay_total: Long?,
            val round_down_total: Long?
        )

        data class PaymentInfo(
            val amount: Long?,
            val pay_channel: String?
        )

        data class ServiceFee(
            val amount: Long?
        )
    }
}
