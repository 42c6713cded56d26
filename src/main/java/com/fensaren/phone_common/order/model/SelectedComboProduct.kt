/*
 * An immutable choice of one product within a combo group, carrying its quantity, instance index
 * and chosen options, needs, pizza size, modifiers and toppings.
 */
package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem

data class SelectedComboProduct(
    val groupId: String,
    val product: DishComboProductModel,
    val quantity: Int = 1, // 数量
    val instanceIndex: Int = 0, // 产品实例索引
    val selectedOptions: Map<String, List<ExtraValue>>? = null, // 选中的必选风味
    val selectedNeeds: Map<String, List<ExtraValue>>? = null, // 选中的可选需求
    val pizzaSizeItem: PizzaSizeGroupItem? = null,
    val selectedPizzaModifiers: Map<String, List<ExtraValue>>? = null,
    val selectedPizzaToppings: List<SelectedTopping> = emptyList()
)
