/*
 * Holds boolean feature flags plus a nested menu-flag record; every parameter has a default, so a
 * no-argument instance has all flags false.
 */
package com.fensaren.data.shop.model

data class FeatureSettingModel(
    val cash_drawer: Boolean = false,
    val delivery_integration: Boolean = false,
    val inventory: Boolean = false,
    val menu: Boolean = false,
    val printer: Boolean = false,
    val promotion_page: Boolean = false,
    val report: Boolean = false,
    val sales: Boolean = false,
    val table: Boolean = false,
    val whatsapp_promotion: Boolean = false,
    val crm: Boolean = false,
    val menu_setting: FeatureMenuSettingModel = FeatureMenuSettingModel(),
    val fare_v2: Boolean = false
)
