/*
 * Describes one table's order detail, with header fields and nested fare, merchant, payment,
 * table, times and flag objects taken from the order detail models, plus separate lists of
 * historical and new sub-orders.
 */
package com.fensaren.data.table.model

import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail.Flag
import com.fensaren.data.order.model.detail.Merchant
import com.fensaren.data.order.model.detail.Payment
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.TableInfo
import com.fensaren.data.order.model.detail.Times

/**
 * Every property is nullable, so callers must handle missing values. Only id is a var, and the two
 * sub-order lists are mutable.
 */
data class PhoneTableDetailModel(
    val country: String?,//	string	Country
    val fare: Fare?,//	Object	Fare
    val his_sub_orders: MutableList<PhoneSubOrderDetailModel>?,
    var id: String?,
    val merchant: Merchant?,//	Object	Merchant
    val new_sub_orders: MutableList<PhoneSubOrderDetailModel>?,
    val order_by: String?,//	String	Order By
    val payment: Payment?,//	Object	Payment
    val status: String?,
    val table: TableInfo?,//	Object	Table Information
    val times: Times?,//	Object	Times
    val type: String?,
    val flag: Flag?,
    val pick_up_code:String?
)
