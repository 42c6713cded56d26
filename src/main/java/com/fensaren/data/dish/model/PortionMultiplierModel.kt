/*
 * Portion settings whose multiplier is a Number, so it may hold integer or fractional values.
 */
package com.fensaren.data.dish.model

data class PortionMultiplierModel(
    val multiplier: Number?,
    val portion: Int?,
    val portion_type: Int?,
    val sort: Int?
)
