/*
 * Holds a tax rate as nullable, mutable text rather than a number.
 */
package com.fensaren.data.checkout.fee.model

data class Tax(var rate: String?)
