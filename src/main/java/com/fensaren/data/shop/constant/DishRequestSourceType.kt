/*
 * Chooses where dish data is read from: database, network, or both in order.
 */
package com.fensaren.data.shop.constant

enum class DishRequestSourceType {
    JustDb,//仅从数据库取得
    NetThenDb,//优先从网络获取，失败后从数据库获取
    DbThenNet//优先从数据库获取，如果为空后从网络获取
}
