/*
 * Defines the string codes for special operation kinds; the JvmName lets Java reach them through
 * SpecialOperationReportModelKt.
 */
@file:JvmName("SpecialOperationReportModelKt")

package com.fensaren.data.report.model

// 特殊操作类型常量
const val special_operation_type_cancel = "cancel" // 撤单
const val special_operation_type_discount = "discount" // 折扣
const val special_operation_type_temporary_charge = "temporary_charge" // 加收
const val special_operation_type_round_down = "round_down" // 抹零
const val special_operation_type_refund = "refund" // 退款
const val special_operation_type_food_back = "food_back" // 退菜
/**
 * These are compile-time constants, so Kotlin inlines each value at its use sites.
 */
const val special_operation_type_open_price = "open_price" // 时价
