package com.fensaren.data.order.model.confirm

/**
 * Combo（set）明细
 */
data class ComboGroupModel(
    val id: String,
    val products: List<ComboGroupProductModel>
)
