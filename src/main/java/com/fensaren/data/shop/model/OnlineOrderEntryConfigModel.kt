/*
 * Holds the self pick-up flag and self-delivery setting for online orders; both may be null.
 */
package com.fensaren.data.shop.model

data class OnlineOrderEntryConfigModel(
    val is_accept_self_pick_up: Boolean?,
    val self_delivery_setting: SelfDeliverySetting?
)
