/*
 * Shared stateless function object that accepts any DishesOperate and ignores it.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.phone_order.place_order.view_model.DishesOperate

object DishesOperateNoOp : (DishesOperate) -> Unit {
  override operator fun invoke(op: DishesOperate) {}
}
