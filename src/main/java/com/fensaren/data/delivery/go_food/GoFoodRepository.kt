package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.constant.Platform

/** The GoFood delivery platform's calls, made with the GoFood session. */
object GoFoodRepository : GoFoodNetSource() {
    override val plf: Platform = Platform.go_food
}
