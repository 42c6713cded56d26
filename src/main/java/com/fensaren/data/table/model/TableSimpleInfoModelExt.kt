/*
 * Reads is_shop_table_code as a plain Boolean, so a null receiver or null flag gives false.
 */
package com.fensaren.data.table.model

fun TableSimpleInfoModel?.isShopTableCode(): Boolean {
    return this?.is_shop_table_code ?: false
}
