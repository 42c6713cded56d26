/*
 * Carries one nullable item price tax value that has no default, so every caller must pass it.
 */
package com.fensaren.data.checkout.fee.model

data class FareModel (
     var item_price_tax:Long?
    )
