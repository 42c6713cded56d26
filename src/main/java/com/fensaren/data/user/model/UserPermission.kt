/*
 * Holds the permission code strings returned by the permission query endpoint.
 */
package com.fensaren.data.user.model

data class UserPermission(
    val items: List<String>
)
