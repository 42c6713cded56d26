/*
 * Lists a user's permission items as strings, empty when none are given.
 */
package com.fensaren.data.shop.model

data class UserPermission(val items: List<String> = emptyList())
