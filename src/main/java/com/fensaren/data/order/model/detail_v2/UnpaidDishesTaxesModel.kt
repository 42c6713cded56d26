/*
 * Plain class, not a data class or Serializable, holding tax amounts and rate.
 */
package com.fensaren.data.order.model.detail_v2

class UnpaidDishesTaxesModel(
    val amount: Long?,
    val exempt_amount: Long?,
    val is_discounted: Boolean?,
    val name: String?,
    val rate: String?
) {

}
