package app.payment

import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.SpecialDiscountModel

/**
 * Pure helper functions for processing split dish data.
 */
object SplitDishUtils {
    /**
     * Scale up each dish's discount by its quantity and return the sum.
     *
     * @param includeTax When true, use [SpecialDiscountModel.totalAmount] per dish;
     *                   otherwise use [SpecialDiscountModel.amount].
     */
    @JvmStatic
    fun sumSpecialDiscounts(dishes: List<CheckoutSplitDishesModel>, includeTax: Boolean): Long {
        // A dish without special_discount adds 0, and an empty list sums to 0. For example,
        // totalAmount 250 with quantityValue 3 adds 750.
        return dishes.sumOf { dish ->
            dish.special_discount?.let { sd ->
                val unit = if (includeTax) sd.totalAmount else sd.amount
                unit * dish.getQuantityOrOne()
            } ?: 0L
        }
    }

    /**
     * Copy a dish's sub order id, id and quantity, with its special discount scaled by its quantity.
     */
    @JvmStatic
    fun scaleDishByQuantity(dish: CheckoutSplitDishesModel): CheckoutSplitDishesModel {
        // Only these four fields are taken from dish. Scaling an already scaled dish multiplies
        // its discount again.
        return CheckoutSplitDishesModel(
            sub_order_id = dish.sub_order_id,
            id = dish.id,
            quantity = dish.quantity,
            special_discount = dish.special_discount?.let { sd ->
                sd.copy(
                    amount = sd.amount * dish.getQuantityOrOne(),
                    taxDiscountAmount = sd.taxDiscountAmount * dish.getQuantityOrOne(),
                    totalAmount = sd.totalAmount * dish.getQuantityOrOne(),
                )
            },
        )
    }

    /**
     * Scale up all dishes by their quantity.
     */
    @JvmStatic
    fun scaleDishes(dishes: List<CheckoutSplitDishesModel>): List<CheckoutSplitDishesModel> =
        dishes.map { scaleDishByQuantity(it) }

    /**
     * Merge duplicate dishes and adjust quantity.
     */
    @JvmStatic
    fun mergeSplitDishes(dishes: List<CheckoutSplitDishesModel>): List<CheckoutSplitDishesModel> =
        dishes.groupBy { it.sub_order_id + it.spu_name + it.spec_name + it.extra_needing_list + it.extra_option_list + it.special_discount }
            .map { (_, dishList) ->
                if (dishList.size > 1) {
                    // Dishes merge only when every field in the key, including the special
                    // discount, matches. The merged entry keeps the first dish's other fields, and
                    // groups keep first-occurrence order.
                    val firstDish = dishList.first()
                    // Quantity becomes the number of matching entries. Their own quantity values
                    // are not added together.
                    firstDish.copy().apply { quantity = dishList.size }
                } else {
                    dishList.first().copy()
                }
            }
}
