/*
 * Holds a nullable spec id and name, and implements Serializable so it can go through Java
 * serialization.
 */
package com.fensaren.data.order.model.detail

import java.io.Serializable

data class Spec(
    val id: String?,
    val name: String?
) : Serializable
