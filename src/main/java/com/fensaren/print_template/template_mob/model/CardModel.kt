package com.fensaren.print_template.template_mob.model

//支付信用卡信息models
data class CardModel(
    val cardNumber: String,
    val expireYear: String,
    val expireMonth: String
)
