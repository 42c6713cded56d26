package com.fensaren.data.delivery.common.constant

/** The delivery platforms the app signs in to; default stands for none yet. */
enum class Platform {
    default,
    go_food,
}
