package app.sample

import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.Values

/**
 * The dishes of the printer test ticket: one with a spec, an option, an extra and a remark, one
 * plain.
 */
fun buildSampleDishes(): List<DishesItem> = listOf(
    DishesItem(
        id = "sample-1",
        spuName = "Coffee",
        quantity = 2,
        spec = Spec(id = "large", name = "Large"),
        fare = DishesFare(sale_price = 450),
        extraOptions = listOf(ExtraOptions(name = "Sugar", values = listOf(Values(name = "Less sugar")))),
        extraNeedings = listOf(ExtraNeeding(name = "Extras", values = listOf(Values(name = "Oat milk", quantity = 1, sale_price = 50)))),
        remark = "Hot",
    ),
    DishesItem(
        id = "sample-2",
        spuName = "Croissant",
        quantity = 1,
        fare = DishesFare(sale_price = 300),
    ),
)
