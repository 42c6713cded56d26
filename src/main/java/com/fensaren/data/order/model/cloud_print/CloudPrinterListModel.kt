/*
 * Carries only an integer total; no printer entries are held here.
 */
package com.fensaren.data.order.model.cloud_print

data class CloudPrinterListModel (
    val total: Int,
)
