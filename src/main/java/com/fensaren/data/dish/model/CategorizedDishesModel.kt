package com.fensaren.data.dish.model

/** One menu category with its dishes, as the menu endpoints return it. */
data class CategorizedDishesModel(
    val category_id: String = "",
    val name: String = "",
    val img: String = "",
    val dishes_list: List<DishesModel>? = null,
)
