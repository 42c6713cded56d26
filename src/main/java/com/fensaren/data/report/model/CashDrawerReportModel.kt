/*
 * Holds one cash-drawer report as nullable Long amounts: pay-in entries and pay-out entries, each
 * group with its own total field, plus a difference.
 */
package com.fensaren.data.report.model

data class CashDrawerReportModel(
    /** 備用金差異 */
    val difference: Long?,
    /** 備用零錢 */
    val pay_in_add_change: Long?,
    /** 其它入金 */
    val pay_in_other: Long?,
    /** 例行存入 */
    val pay_in_routine_deposit: Long?,
    /** 入金合計 */
    val pay_in_total: Long?,
    /** 庫存購入 */
    val pay_out_buy_inventory: Long?,
    /** 備用金提領 */
    val pay_out_cash_withdrawal: Long?,
    /** 其它出金 */
    val pay_out_other: Long?,
    /** 出金合計 */
    val pay_out_total: Long?
)
