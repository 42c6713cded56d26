/*
 * Data class carrying one boolean, is_need, with value equality and copy.
 */
package com.fensaren.data.order.model

data class CutleryModel(
    val is_need: Boolean
)
