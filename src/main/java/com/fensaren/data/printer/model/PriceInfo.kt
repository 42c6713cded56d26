/*
 * Holds one mutable PriceInfoFlag status, defaulting to a fresh PriceInfoFlag.
 */
package com.fensaren.data.printer.model

data class PriceInfo(
     var status: PriceInfoFlag = PriceInfoFlag()
)
