/*
 * String constants naming the cash and card dual price types.
 */
package com.fensaren.export_db.entity.ext

const val DualPriceTypeCash = "cash_price"
const val DualPriceTypeCard = "card_price"
