/*
 * Builds order-creation payloads from cart entries and turns an entry's choices into display
 * strings. buildOrderDishes maps cart entries to order dishes one to one. A pizza with chosen
 * modifiers gets its need and option params from the pizza builders; every other entry turns its
 * selected needs and options maps into ExtraParamsModel values. Combo selections are grouped by
 * group id, and each combo pizza child is first turned into a cart entry so that the same pizza
 * builders apply.
 */
package cart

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
import com.fensaren.phone_common.order.model.selectionFingerprint
import com.fensaren.phone_common.order.model.toPositiveItemId
import com.fensaren.project_common.utils.CommonUtils
import app.dish.combo.isPizza as isComboPizza
import app.dish.combo.toShoppingCarDishes
import app.util.isValid

/**
 * 把 [ShoppingCarDishes] 转换成 [OrderCreateDishModel] 列表。
 *
 * 套餐子商品和主商品遵循同一个规则，只是用套餐 pizza 的判断代替了主商品的 pizza 判断。
 */
fun List<ShoppingCarDishes>.buildOrderDishes(): List<OrderCreateDishModel> =
    map { shoppingDish ->
        val isPizza = shoppingDish.isPizza
        // The sku id falls back in this order: the selected sku, the sku of the chosen pizza size,
        // the dish's first sku, then an empty string. Weighed dishes always send weight 1.0 and
        // others send null, and is_gift is always false. Topping params are built for every pizza,
        // even when its needs and options fall back to the plain maps. combo_groups is null when
        // nothing is selected, and groupBy keeps the order in which groups first appear: products
        // in groups A, B, A give group A with two products, then group B.
        OrderCreateDishModel(
            need_params = if (isPizza && !shoppingDish.selectedPizzaModifiers.isNullOrEmpty())
                shoppingDish.buildPizzaNeedingParams()
            else
                shoppingDish.selectedNeeds.orEmpty().map {
                    // Produces one model per map entry and keeps its key. Ids and quantities keep
                    // list order, so an entry holding id 3 with count 2 and id 5 with count 1
                    // gives item_option_list [3, 5] and item_qty_list [(3, 2), (5, 1)].
                    ExtraParamsModel(
                        key = it.key,
                        item_option_list = it.value.map { nedding -> nedding.id },
                        item_qty_list = it.value.map { nedding ->
                            ExtraParamsQuantityModel(
                                id = nedding.id,
                                qty = nedding.count.value
                            )
                        },
                    )
                },
            option_params = if (isPizza && !shoppingDish.selectedPizzaModifiers.isNullOrEmpty())
                shoppingDish.buildPizzaOptionParams()
            else
                shoppingDish.selectedOptions.orEmpty().map {
                    // Uses the same shape as the needs above, built from the selected options.
                    ExtraParamsModel(
                        key = it.key,
                        item_option_list = it.value.map { option -> option.id },
                        item_qty_list = it.value.map { option ->
                            ExtraParamsQuantityModel(
                                id = option.id,
                                qty = option.count.value
                            )
                        },
                    )
                },
            id = shoppingDish.dish.id,
            sku_id = shoppingDish.selectedSku?.id
                ?: shoppingDish.selectPizzaSizeGroupItem.value?.sku.let { pizzaSku ->
                    if (pizzaSku != null) pizzaSku.id
                    else shoppingDish.dish.sku_list?.firstOrNull()?.id ?: ""
                },
            qty = shoppingDish.quantity.value,
            shopping_car_id = shoppingDish.shoppingCarId.toPositiveItemId(),
            is_gift = false,
            remark = shoppingDish.remark,
            weight = if (shoppingDish.dish.is_weight_dishes) 1.0 else null,
            combo_groups = shoppingDish.selectedComboProducts?.groupBy { it.groupId }?.map { (groupId, products) ->
                ComboGroupModel(
                    combo_id = groupId,
                    combo_item_products = products.map { selectedProduct ->
                        val isComboPizzaProduct = selectedProduct.product.isComboPizza
                        // Converted once per product and reused for its need, option and topping
                        // params. Non-pizza children skip the conversion.
                        val comboPizza = if (isComboPizzaProduct) selectedProduct.toShoppingCarDishes() else null
                        // If a combo pizza's conversion gives null, its needs and options become
                        // empty lists and its toppings null. Non-pizza children always send null
                        // toppings, unlike the empty list a non-pizza main dish sends. The item id
                        // comes from the selection fingerprint through toPositiveItemId.
                        ComboGroupProductModel(
                            product_id = selectedProduct.product.id,
                            shopping_car_items_id = selectedProduct.selectionFingerprint().toPositiveItemId(),
                            qty = selectedProduct.quantity,
                            need_params = if (isComboPizzaProduct)
                                comboPizza?.buildPizzaNeedingParams() ?: emptyList()
                            else
                                selectedProduct.selectedNeeds.orEmpty().map {
                                    ExtraParamsModel(
                                        key = it.key,
                                        item_option_list = it.value.map { nedding -> nedding.id },
                                        item_qty_list = it.value.map { nedding ->
                                            ExtraParamsQuantityModel(
                                                id = nedding.id,
                                                qty = nedding.count.value
                                            )
                                        },
                                    )
                                },
                            option_params = if (isComboPizzaProduct)
                                comboPizza?.buildPizzaOptionParams() ?: emptyList()
                            else
                                selectedProduct.selectedOptions.orEmpty().map {
                                    ExtraParamsModel(
                                        key = it.key,
                                        item_option_list = it.value.map { option -> option.id },
                                        item_qty_list = it.value.map { option ->
                                            ExtraParamsQuantityModel(
                                                id = option.id,
                                                qty = option.count.value
                                            )
                                        },
                                    )
                                },
                            topping_item_option_params =
                                if (isComboPizzaProduct && comboPizza != null)
                                    comboPizza.buildPizzaToppingParams()
                                else null
                        )
                    }
                )
            },
            topping_item_option_params = if (isPizza) shoppingDish.buildPizzaToppingParams() else emptyList(),
            is_pizza = isPizza
        )
    }

/**
 * 把一个 [ShoppingCarDishes] 的规格名、选项名以及附加项名称和价格拼成一个字符串列表。
 */
fun ShoppingCarDishes.collectDishOptionNames(): List<String> {
    // Names are added in a fixed order: the sku spec name, then option names, then need names with
    // prices. An entry with nothing selected yields an empty list.
    val tempModelList = ArrayList<String>()
    selectedSku?.let {
        // A spec name that fails isValid is left out.
        if (it.spec.name.isValid()) {
            tempModelList.add(it.spec.name)
        }
    }

    // map is used only for its side effect. Names follow the iteration order of the options map
    // and of each list in it.
    selectedOptions?.let { choice ->
        choice.map { dishOption ->
            val options = dishOption.value.map { dishItem -> dishItem.name }
            tempModelList.addAll(options)
        }
    }

    // Each need becomes its name, a space, and its sale price formatted by
    // CommonUtils.formatPrice.
    selectedNeeds?.map { neddingMap ->
        val nedding = neddingMap.value.map { item -> item.name + " " + CommonUtils.formatPrice(item.sale_price) }
        tempModelList.addAll(nedding)
    }
    return tempModelList
}
