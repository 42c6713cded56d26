/*
 * Holds a shop's ordering, delivery, serving and printing settings as one immutable value, with
 * each switch and mode kept as a separate nullable field.
 */
package com.fensaren.data.shop.model

/**
 * Every field is nullable, so an unset switch reads as null rather than false and callers must
 * pick their own default.
 */
data class ShopSettingInfoModel(
    val delivery: DeliverySettingModel?,
    val delivery_auto_print_enable: Boolean?,
    val delivery_enable: Boolean?,
    val dine_in_serving_method: String?,
    val dishes_display_mode: String?,
    val dishes_order_comment_enable: Boolean?,
    val dishes_take_away_enable: Boolean?,
    val in_store_auto_print_enable: Boolean?,
    val is_open_ordering: Boolean?,
    val menu_style: String?,
    val print_enable: Boolean?,
    val printer_type: String?,
    val service_method: String?,
    val service_type: String?,
    val take_away_auto_print_enable: Boolean?
)
