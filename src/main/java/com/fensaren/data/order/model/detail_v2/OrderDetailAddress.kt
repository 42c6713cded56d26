/*
 * Holds an order's address as a mutable data class whose nullable text fields default to empty
 * strings and whose coordinate defaults to a new Coordinate.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.delivery.common.model.Coordinate

/**
 * Because every property has a default, the class can be built with no arguments, and equality
 * compares all ten fields, coordinate included.
 */
data class OrderDetailAddress (
            var city: String? = "",
            var country: String? = "",
            var detail: String? = "",
            var district: String? = "",
            var id: String? = "",
            var mobile: String? = "",
            var name: String? = "",
            var site: String? = "",
            var state: String? = "",
            var coordinate: Coordinate? = Coordinate()
)
