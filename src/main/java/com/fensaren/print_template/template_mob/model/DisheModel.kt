/*
 * One dish for a print template; every field is nullable, and prices are kept as strings.
 */
package com.fensaren.print_template.template_mob.model

data class DisheModel(
    val count: Int?,
    val extraNeedings: List<ExtraNeedingModel>?,
    val extraOptions: List<String>?,
    val id: String?,
    val name: String?,
    val price: String?,
    val remark: String?
)
