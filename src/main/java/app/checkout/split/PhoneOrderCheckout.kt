/*
 * Turns a phone parent order detail into checkout split data: unpaid additional costs, one split
 * row per dish, and a total dish count. The row builder and the counter walk the same entries,
 * namely sub-orders whose status is UNCONFIRMED or CONFIRMED and, inside them, items whose status
 * is "normal". A null at any level yields an empty result or a skipped entry, never an exception.
 */
package app.checkout.split

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo

fun PhoneParentOrderDetailModel.toCheckoutAdditionalCosts(): List<CheckoutSplitAdditionalCostModel> {
    // A null payment returns at once. A null payment info or cost list falls through to the
    // trailing emptyList, and null entries are dropped before mapping.
    return (payment ?: return emptyList()).getPaymentInfo()?.unpaid_additional_costs?.filterNotNull()?.map {
        CheckoutSplitAdditionalCostModel(
            name = it.name,
            amount = it.amount,
            calMethod = it.cal_method,
            tax = it.tax
        )
    } ?: emptyList()
}

fun PhoneParentOrderDetailModel.toCheckoutSplitDishes(): List<CheckoutSplitDishesModel> {
    if (sub_order_list == null) return emptyList()
    val list = mutableListOf<CheckoutSplitDishesModel>()
    sub_order_list?.forEach {
        // Other sub-order statuses are left out, so their dishes are neither split nor counted.
        if (it.status == "UNCONFIRMED" || it.status == "CONFIRMED") {
            it.dishes_item_info?.items?.forEach { model ->
                if(model.status == "normal") {
                    // A missing price becomes 0L and missing names become "". Extra lists are
                    // copied into new mutable lists, and the source item is kept as dishesItem.
                    // Quantity stays nullable here.
                    list.add(
                        CheckoutSplitDishesModel(
                            sub_order_id = it.id,
                            id = model.id,
                            quantity = model.quantity,
                            item_price_tax = model.fare?.item_price_tax,
                            spu_name = model.spu_name ?: "",
                            item_sale_price = model.fare?.item_sale_price ?: 0L,
                            spec_name = model.spec?.name ?: "",
                            extra_needing_list = model.extra_needing_list?.toMutableList(),
                            extra_option_list = model.extra_option_list?.toMutableList(),
                            dishesItem = model
                        )
                    )
                }
            }
        }
    }
    return list
}

fun PhoneParentOrderDetailModel.countOrderDishes(): Int {
    var count = 0
    sub_order_list?.forEach {
        if (it.status == "UNCONFIRMED" || it.status == "CONFIRMED") {
            it.dishes_item_info?.items?.forEach { model ->
                if(model.status == "normal") {
                    // A null quantity counts as 1. For example, normal items with quantities 2,
                    // null and 3 give 6.
                    count += model.quantity ?: 1
                }
            }
        }
    }
    return count
}
