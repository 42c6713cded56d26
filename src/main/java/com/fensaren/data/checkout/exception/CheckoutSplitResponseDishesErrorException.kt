/*
 * Unchecked exception that carries the dish items reported in an error, which may be null.
 */
package com.fensaren.data.checkout.exception

import com.fensaren.data.checkout.model.ErrorDishesItemsModel

class CheckoutSplitResponseDishesErrorException(val errorDishesItems: List<ErrorDishesItemsModel>?): RuntimeException() {
}
