/*
 * Holds one extra option group of a dish: its choose limit, stock status, type, behavior flags and
 * the values it offers.
 */
package com.fensaren.data.dish.model

import com.fensaren.export_db.entity.ChooseLimit

/**
 * Every field has a default, so a group can be built empty; nullable flags start false and values
 * start null.
 */
data class ExtraModel(
    var choose_limit: ChooseLimit = ChooseLimit(),
    var id: String = "",
    var name: String = "",
    var stock_status: String = "",
    var enable_multi_price: Boolean? = false,
    var values: List<ExtraValue>? = null,
    var is_auto_collapsible: Boolean? = false,
    var type: String? = "",
    var enable_single_item_multi_selection: Boolean? = false,
)
