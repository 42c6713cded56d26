/*
 * Combo product entry whose quantity is mutable and defaults to zero.
 */
package com.fensaren.data.order.model.confirm

data class ComboGroupProductModel(
    val id: String,
    var quantity: Int = 0,
    val extra_needing_list: List<ExtraParamsModel>,
    val extra_option_list: List<ExtraParamsModel>
)
