/*
 * Turns a parent order detail into editable split-checkout state, and turns that state back into
 * request bodies. The two builders return maps keyed by cost name and by dish id. Their values
 * wrap amount, quantity and selection in Compose mutable state, so the UI can edit them in place.
 * The two converters then read the current state values, so the builders must run first and the
 * maps are the state that both sides share.
 */
package app.checkout.split3

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.phone_checkout.split_order.model.SplitAdditionalCost
import com.fensaren.phone_checkout.split_order.model.SplitDish
import com.fensaren.project_common.utils.PriceFormatter
import text.isValid

/**
 * Build unpaid additional costs state from parent order model, keyed by cost name.
 */
fun PhoneParentOrderDetailModel.toSplitAdditionalCosts(): Map<String, SplitAdditionalCost> {
    // A repeated cost name overwrites the earlier entry, and every null name shares the "" key.
    // Only "fixed_amount" costs start with their amount and can be toggled. Any other taken_type
    // starts at 0 but keeps its real value in originalAmount.
    val result = mutableMapOf<String, SplitAdditionalCost>()
    val paymentInfo = payment?.getPaymentInfo()
    // A null payment, null payment info or null cost list leaves the map empty.
    paymentInfo?.unpaid_additional_costs?.filterNotNull()?.forEach { cost ->
        result[cost.name ?: ""] = SplitAdditionalCost(
            amount = mutableStateOf(if (cost.cal_method.taken_type == "fixed_amount") cost.amount else 0L),
            name = cost.name ?: "",
            canSelect = cost.cal_method.taken_type == "fixed_amount",
            isSelected = mutableStateOf(true),
            originalAmount = cost.amount,
            callMethod = cost.cal_method,
            tax = cost.tax
        )
    }
    return result
}

/**
 * Build split dishes from the normal dishes of CONFIRMED / UNCONFIRMED sub-orders, keyed by dish id.
 * No dish is selected initially.
 */
fun PhoneParentOrderDetailModel.toSplitDishes(): Map<String, SplitDish> {
    val result = mutableMapOf<String, SplitDish>()

    // Sub-orders with any other status are skipped, and a null sub-order list gives an empty map.
    sub_order_list?.filter {
        it.status == "CONFIRMED" || it.status == "UNCONFIRMED"
    }?.forEach { subOrder ->
        val info = subOrder.dishes_item_info ?: return@forEach
        val items = info.items ?: return@forEach

        // Dishes whose status is not "normal" are left out. A null id makes the map key "" while
        // the stored dish_id becomes "0", and later dishes with the same key replace earlier ones.
        // The quantity state starts at the original quantity.
        items.filter { dish -> dish.status == "normal" }.forEach { dish ->
            result[dish.id ?: ""] = SplitDish(
                mutableStateOf(dish.fare?.sub_total ?: 0L),
                mutableStateOf(dish.quantity ?: 0),
                mutableStateOf(false),
                dish.id ?: "0",
                dish.spu_name ?: "",
                dish.getDishOptionLabels(),
                dish.quantity ?: 0,
                dish.fare?.item_sale_price ?: 0L,
                subOrder.id ?: "",
                dish.spec?.name,
                dish.extra_needing_list,
                dish.extra_option_list,
                dish
            )
        }
    }

    return result
}

/**
 * Collect display labels for all selectable options of a dish:
 * spec name + option value names + needing value names (with price).
 */
fun DishItem.getDishOptionLabels(): List<String> {
    val labels = mutableListOf<String>()
    // Labels come in a fixed order: the spec name, then option value names, then needing values
    // with their price. For example, a needing value "Cheese" with sale_price 200 gives "Cheese "
    // followed by the formatted 200.
    if (spec?.name.isValid()) {
        labels.add(spec?.name ?: "")
    }
    labels.addAll(
        extra_option_list
            ?.filter { !it.values.isNullOrEmpty() }
            ?.flatMap { it.values!! }
            ?.map { it.name ?: "" }
            .orEmpty()
    )
    labels.addAll(
        extra_needing_list
            ?.filter { !it.values.isNullOrEmpty() }
            ?.flatMap { it.values!! }
            ?.map { "${it.name} ${PriceFormatter.formatWithSymbol(it.sale_price ?: 0L)}" }
            .orEmpty()
    )
    return labels
}

/**
 * Convert additional costs into request body format: fixed ones always, selectable ones only when selected.
 */
fun Map<String, SplitAdditionalCost>.toCheckoutAdditionalCosts(): List<CheckoutSplitAdditionalCostModel> {
    // Costs with canSelect false (non-"fixed_amount") always pass. "fixed_amount" costs pass only
    // while isSelected is true, and the amount sent is the current state value, not
    // originalAmount.
    return values
        .filter { !it.canSelect || it.isSelected.value }
        .map {
            CheckoutSplitAdditionalCostModel(
                name = it.name,
                amount = it.amount.value,
                calMethod = it.callMethod,
                tax = it.tax
            )
        }
}

/**
 * Convert split dishes into request body format (only selected ones).
 */
fun Map<String, SplitDish>.toCheckoutDishes(): List<CheckoutSplitDishesModel> {
    // The quantity sent is the edited state, not the original. The option lists are copied into
    // new mutable lists, and a null spec becomes "".
    return values
        .filter { it.isSelected.value }
        .map {
            CheckoutSplitDishesModel(
                sub_order_id = it.sub_order_id,
                id = it.dish_id,
                quantity = it.quantity.value,
                spu_name = it.dish_name,
                item_sale_price = it.dish_price,
                spec_name = it.spec_name ?: "",
                extra_needing_list = it.extra_needing_list?.toMutableList(),
                extra_option_list = it.extra_option_list?.toMutableList(),
                dishesItem = it.dishesItem
            )
        }
}
