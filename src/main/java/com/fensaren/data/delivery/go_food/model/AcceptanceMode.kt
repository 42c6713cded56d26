package com.fensaren.data.delivery.go_food.model

/**
 * 当前账号接单模式设置
 */
data class AcceptanceMode(
    var authorized_to_configure: Boolean = false,
    var options: List<Option> = listOf()
)
