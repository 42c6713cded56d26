/*
 * Mutable data class pairing a string id with a name, without Room annotations.
 */
package com.fensaren.export_db.entity

data class DishCategory(
    var id: String = "",
    var name: String = ""
)
