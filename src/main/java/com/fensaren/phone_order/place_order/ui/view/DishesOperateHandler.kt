/*
 * Routes each DishesOperate value to one of two callbacks, and invoke lets the handler be passed
 * where a function is expected.
 */
package com.fensaren.phone_order.place_order.ui.view

class DishesOperateHandler(val onSub:()->Unit,val onAdd:()->Unit):(com.fensaren.phone_order.place_order.view_model.DishesOperate) -> Unit {
    fun onOperate(it: com.fensaren.phone_order.place_order.view_model.DishesOperate) {
            // Any value other than Sub goes to onAdd.
            if (it == com.fensaren.phone_order.place_order.view_model.DishesOperate.Sub) {
                onSub()
            } else {
                onAdd()
            }
        }
		override fun invoke(it: com.fensaren.phone_order.place_order.view_model.DishesOperate) {
			onOperate(it)
		}
	}
