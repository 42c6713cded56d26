@file:JvmName("DishesItemKt")

package com.fensaren.data.order.model.detail

/**
 * Status strings; checks against DishesItem.status must use these exact spellings.
 */
const val dishes_status_normal = "normal"

const val dishes_status_canceled = "canceled"

const val dishes_status_food_back = "food_back"

const val dishes_status_paid = "paid"
