/*
 * Nullable id, name and values, with no defaults; Serializable lets instances pass through Java
 * serialization.
 */
package com.fensaren.data.order.model.detail

import java.io.Serializable

data class ExtraValues(
    val id: String?,
    val name: String?,
    val values: List<Value>?
): Serializable
