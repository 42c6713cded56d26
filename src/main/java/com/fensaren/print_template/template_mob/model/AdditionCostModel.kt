package com.fensaren.print_template.template_mob.model

//附加费用
data class AdditionCostModel(
    val name: String?,
    val price: String?
)
