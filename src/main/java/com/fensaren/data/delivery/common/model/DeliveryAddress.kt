/*
 * Holds a delivery address as mutable strings plus a coordinate; every field starts non-null,
 * defaulting to empty.
 */
package com.fensaren.data.delivery.common.model

/**
 * Any field can still be set to null, so readers must handle both null and empty.
 */
data class DeliveryAddress(
    var detail: String? = "",
    var apt_no: String? = "",
    var building: String? = "",
    var building_name: String? = "",
    var city: String? = "",
    var company: String? = "",
    var district: String? = "",
    var floor: String? = "",
    var mobile: String? = "",
    var name: String? = "",
    var site: String? = "",
    var street: String? = "",
    var coordinate: Coordinate? = Coordinate(),
    var door_no: String? = ""
)
