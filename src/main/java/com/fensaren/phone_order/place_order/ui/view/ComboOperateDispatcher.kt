/*
 * Routes a DishesOperate to one of two callbacks: Sub calls onSub, and every other value calls
 * onOther.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.phone_order.place_order.view_model.DishesOperate

internal class ComboOperateDispatcher(
    private val onSub: () -> Unit,
    private val onOther: () -> Unit
) : (DishesOperate) -> Unit {
    override fun invoke(operate: DishesOperate) {
        if (operate == DishesOperate.Sub) {
            onSub()
        } else {
            onOther()
        }
    }
}
