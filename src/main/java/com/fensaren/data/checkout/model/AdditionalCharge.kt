/*
 * Immutable name and Long amount pair that supports Java serialization.
 */
package com.fensaren.data.checkout.model

import java.io.Serializable

data class AdditionalCharge(val name: String, val amount: Long) : Serializable
