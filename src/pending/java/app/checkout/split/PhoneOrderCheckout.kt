package app.checkout.split

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo

fun PhoneParentOrderDetailModel.toCheckoutAdditionalCosts(): List<CheckoutSplitAdditionalCostModel> {
    // A null payment, missing payment info or missing cost list each yield an empty list.
    return getPaymentInfo(payment ?: return emptyList())?.unpaid_additional_costs?.map {
        CheckoutSplitAdditionalCostModel(
            name = it.name,
            amount = it.amount,
            cal_method = it.cal_method,
            tax = it.tax
        )
    } ?: emptyList()
}

fun PhoneParentOrderDetailModel.toCheckoutSplitDishes(): List<CheckoutSplitDishesModel> {
    if (sub_order_list == null) return emptyList()
    val list = mutableListOf<CheckoutSplitDishesModel>()
    sub_order_list?.forEach {
        // Only UNCONFIRMED and CONFIRMED sub-orders, and within them only "normal" items, are
        // included. countOrderDishes uses the same filter, so keep the two in step.
        if (it.status == "UNCONFIRMED" || it.status == "CONFIRMED") {
            it.dishes_item_info?.items?.forEach { model ->
                if(model.status == "normal") {
                    list.add(
                        CheckoutSplitDishesModel(
                            sub_order_id = it.id,
                            dish_item_id = model.id,
                            quantity = model.quantity,
                            tax = model.fare?.item_price_tax,
                            dish_item_name = model.spu_name ?: "",
                            dish_item_price = model.fare?.item_sale_price ?: 0L,
                            dish_item_spec = model.spec?.name ?: "",
                            extra_need_info_list = model.extra_needing_list,
                            extra_select_dish_list = model.extra_option_list,
                            originalItem = model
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
                    // A null quantity counts as one dish. For example, items with quantities 2 and
                    // null count 3, while the split list passes null through.
                    count += model.quantity ?: 1
                }
            }
        }
    }
    return count
}
