/*
 * Derives dine-in status from nullable shop models; a null receiver or a null service list gives
 * false, because each safe-call chain ends in == true.
 */
package com.fensaren.data.shop.model

val ShopSettingModel?.isOpenDineIn: Boolean
    get() = this?.provide_services?.contains(services_type_dine_in) == true

val SupplierShopsItemModel?.isOpenDineIn: Boolean
    get() = this?.provide_services?.contains(services_type_dine_in) == true

/**
 * True only when service_type equals pos and dine-in is offered; a null setting makes the result
 * false.
 */
val SupplierShopsItemModel?.isPosShopAndOpenDineIn: Boolean
    get() = this?.setting?.service_type == setting_service_type_pos && this.isOpenDineIn
