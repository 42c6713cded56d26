/*
 * Nullable checkout amounts as whole numbers: a payable total, a tax amount, a list of named extra
 * fees and one service fee, each fee with tax, total and untaxed parts.
 */
package com.fensaren.data.checkout.model

data class TestOutput(
    val extra_fee: List<ExtraFee>?,
    val payable: Long?,
    val service_fee: ServiceFee?,
    val tax_amount: Long?
) {
    data class ExtraFee(
        val name: String?,
        val tax: Long?,
        val total: Long?,
        val without_tax: Long?
    )

    data class ServiceFee(
        val tax: Long?,
        val total: Long?,
        val without_tax: Long?
    )
}
