/*
 * Holds mutable string flags, one for each product or extra detail that may be included, and
 * extends BaseFlag; every flag defaults to an empty string.
 */
package com.fensaren.data.printer.model

data class ProductInfoFlag(
    var include_extra_needing: String = "",
    var include_extra_options: String = "",
    var include_needing_qty: String = "",
    var include_needing_subtotal: String = "",
    var include_product_name: String = "",
    var include_product_qty: String = "",
    var include_product_subtotal: String = ""
) : BaseFlag()
