/*
 * Describes an extra option group whose nullable values list holds its priced choices.
 */
package com.fensaren.export_db.entity

data class ExtraModel(
    var choose_limit: ChooseLimit = ChooseLimit(),
    var id: String = "",
    var name: String = "",
    var stock_status: String = "",
    var values: List<ExtraNeedingValue>? = null
)
