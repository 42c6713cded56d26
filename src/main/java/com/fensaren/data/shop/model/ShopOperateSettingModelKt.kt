@file:JvmName("ShopOperateSettingModelKt")

package com.fensaren.data.shop.model

/**
 * The two business_status values for ShopOperateSettingModel: open or not open.
 */
const val in_operation = "in_operation"
const val closed = "closed"
