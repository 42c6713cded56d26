/*
 * Describes one dish of a FoodBackRecordModel; unlike the other models here, no parameter has a
 * default, so all eight must be passed, though each may be null.
 */
package com.fensaren.data.checkout.model

data class FoodBackRecordDishModel (
        val extra_needing_list: List<ExtraNeedingItem>?,
        val extra_option_list: List<ExtraNeedingItem>?,
        val name: String?,
        val quantity: String?,
        val spu_id: String?,
        var is_weight_dishes: Boolean?,
        var weight: Double?,
        var weight_unit: String?
)
