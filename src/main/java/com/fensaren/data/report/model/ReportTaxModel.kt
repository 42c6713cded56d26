/*
 * Names one tax with its amount; amount defaults to null, while name has no default and must
 * always be passed, though it may be null.
 */
package com.fensaren.data.report.model

data class ReportTaxModel(
    val amount: Long? = null,
    val name: String?
)
