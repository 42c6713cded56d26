/*
 * Holds a single nullable acceptance flag, so null stays distinct from false.
 */
package com.fensaren.data.shop.model

data class SelfDeliverySetting(
    val is_accept: Boolean?
)
