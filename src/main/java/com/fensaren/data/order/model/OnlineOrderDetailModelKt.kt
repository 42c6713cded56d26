@file:JvmName("OnlineOrderDetailModelKt")

package com.fensaren.data.order.model

/**
 * Compile-time constants inlined at use sites; string comparisons against them are case-sensitive.
 */
const val online_order_by_customer = "customer"
const  val online_order_by_waiter = "waiter"
