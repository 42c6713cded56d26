/*
 * Holds one payment entry, name and amount, for TemplateDataModel.payInfoList.
 */
package com.fensaren.print_template.template_mob.model

data class TemplatePayInfo(
    val amount: String, // 金额
    val name: String, // 名称
)
