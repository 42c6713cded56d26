/*
 * Holds a dish's display settings; price showing is on by default.
 */
package com.fensaren.data.dish.model

data class DishSettingModel(
    var display_option: List<String> = mutableListOf() ,
    var is_show_price: Boolean = true,
    var sale_status: String = "",
    var sort: String = ""
)
