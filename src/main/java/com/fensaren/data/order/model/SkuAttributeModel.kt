/*
 * SKU attribute holder whose id, name and value may be null.
 */
package com.fensaren.data.order.model

data class SkuAttributeModel(
    val id: String?,
    val name: String?,
    val value: String?
)
