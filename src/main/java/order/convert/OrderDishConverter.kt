/*
 * Maps shopping-cart entries to the dish payload used when creating an order, and builds display
 * names for a cart entry's selections. For each entry, toOrderDishes chooses between the pizza
 * parameter builders and the plain needs and options maps. It resolves a SKU id through a fallback
 * chain and nests combo products by group, each with its own needs and options. collectDishNames
 * flattens the selected spec, option and need names into one list.
 */
package order.convert

import com.fensaren.data.order.model.confirm.ComboGroupModel
import com.fensaren.data.order.model.confirm.ComboGroupProductModel
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_common.order.model.buildPizzaNeedingParams
import com.fensaren.phone_common.order.model.buildPizzaOptionParams
import com.fensaren.phone_common.order.model.buildPizzaToppingParams
import com.fensaren.phone_common.order.model.isPizza
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.ImageUrlUtils

/** 将购物车菜品转换为下单用的 OrderCreateDishModel 列表。 */
fun List<ShoppingCarDishes>.toOrderDishes(): List<OrderCreateDishModel> = map { item ->
    val pizza = item.isPizza()
    // Pizza builders are used only when the item is a pizza and has modifiers. A pizza with none
    // falls back to the plain maps below, though it still gets topping_list and is_pizza_building.
    val selectedNeeds = if (pizza && !item.selectedPizzaModifiers.isNullOrEmpty()) {
        item.buildPizzaNeedingParams()
    } else {
        item.selectedNeeds?.map { (groupId, values) ->
            ExtraParamsModel(
                id = groupId,
                value_ids = values.map { it.id },
                value_id_quantity = values.map {
                    // Each need value carries its own count, so a value with count 2 is sent as
                    // quantity 2, with its id also listed in value_ids.
                    ExtraParamsQuantityModel(id = it.id, quantity = it.count.value)
                })
        } ?: emptyList()
    }
    val selectedOptions = if (pizza && !item.selectedPizzaModifiers.isNullOrEmpty()) {
        item.buildPizzaOptionParams()
    } else {
        // Options carry ids only, with no quantities.
        item.selectedOptions?.map { (groupId, values) ->
            ExtraParamsModel(id = groupId, value_ids = values.map { it.id })
        } ?: emptyList()
    }
    // The SKU id falls back in order: the selected SKU, then the chosen pizza size's SKU, then the
    // dish's first SKU, and an empty string if none exists. combo_groups is null when
    // selectedComboProducts is null, whereas the needs and options lists default to empty. groupBy
    // keeps groups in the order their first product appears.
    OrderCreateDishModel(
        spu_id = item.dish.id,
        sku_id = item.selectedSku?.id
            ?: item.selectPizzaSizeGroupItem.value?.sku.let { sku ->
                if (sku != null) sku.id else item.dish.sku_list?.firstOrNull()?.id.orEmpty()
            },
        quantity = item.quantity.value,
        item_id = item.shoppingCarId,
        is_open_price = item.dish.is_open_price,
        open_price = item.openPrice,
        remark = item.remark,
        weight = item.weight,
        combo_groups = item.selectedComboProducts
            ?.groupBy { it.groupId }
            ?.map { (groupId, products) ->
                ComboGroupModel(
                    groupId,
                    products.map { product ->
                        ComboGroupProductModel(
                            id = product.product.id,
                            quantity = product.quantity,
                            extra_needing_list = product.selectedNeeds?.map { (groupId, values) ->
                                ExtraParamsModel(
                                    id = groupId,
                                    value_ids = values.map { it.id },
                                    value_id_quantity = values.map {
                                        // Combo product needs are mapped like top-level needs,
                                        // keeping per-value counts.
                                        ExtraParamsQuantityModel(
                                            id = it.id,
                                            quantity = it.count.value
                                        )
                                    })
                            } ?: emptyList(),
                            extra_option_list = product.selectedOptions?.map { (groupId, values) ->
                                ExtraParamsModel(id = groupId, value_ids = values.map { it.id })
                            } ?: emptyList()
                        )
                    }
                )
            },
        topping_list = if (pizza) item.buildPizzaToppingParams() else emptyList(),
        extra_needing_list = selectedNeeds,
        extra_option_list = selectedOptions,
        is_pizza_building = pizza
    )
}

/** 收集购物车项已选规格、选项与加料（附价格）的名称。 */
fun ShoppingCarDishes.collectDishNames(): List<String> = buildList {
    // The spec name is added only when ImageUrlUtils.isValidUrl accepts it. Names then follow in
    // order: spec, options, needs.
    selectedSku?.let { if (ImageUrlUtils.isValidUrl(it.spec.name)) add(it.spec.name) }
    selectedOptions?.let { addAll(it.values.flatten().map { opt -> opt.name }) }
    selectedNeeds?.let {
        // Needs get their sale price appended, so a need named Cheese yields "Cheese " followed by
        // the price formatted with its currency symbol.
        addAll(it.values.flatten().map { need ->
            "${need.name} ${PriceFormatter.formatWithSymbol(need.sale_price)}"
        })
    }
}
