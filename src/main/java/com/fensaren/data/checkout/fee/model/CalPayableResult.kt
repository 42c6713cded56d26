/*
 * Bundles a payable amount with its service fee, extra fees and tax.
 */
package com.fensaren.data.checkout.fee.model

data class  CalPayableResult(
    var payable: Long,
    var service_fee: ServiceFeeRes,
    var extra_fee: List<ExtraFeeModel>,
    var tax_amount: Long
    )
