/*
 * Wraps a ProductInfoFlag as its status, starting from a flag set whose fields are all empty
 * strings.
 */
package com.fensaren.data.printer.model

data class ProductInfo(
    var status: ProductInfoFlag = ProductInfoFlag()
)
