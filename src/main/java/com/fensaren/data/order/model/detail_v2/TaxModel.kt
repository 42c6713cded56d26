/*
 * Holds one tax entry; every field is nullable and the class implements Serializable.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class TaxModel(
    val amount: Long?,
    val payable_amount: Long?,
    val name: String?,
    val rate: String?,
    val is_discounted: Boolean?,
): Serializable
