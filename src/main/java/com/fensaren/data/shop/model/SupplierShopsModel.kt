/*
 * Wraps the list of supplier shops; the list itself may be null.
 */
package com.fensaren.data.shop.model

data class SupplierShopsModel(
    val items: List<SupplierShopsItemModel>?
)
