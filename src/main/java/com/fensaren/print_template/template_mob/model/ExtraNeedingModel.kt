/*
 * An extra on a dish: nullable count, name and string price.
 */
package com.fensaren.print_template.template_mob.model

data class ExtraNeedingModel(
    val count: Int?,
    val name: String?,
    val price: String?
)
