package com.fensaren.data.dish.model

/** A shop's whole menu, category by category. */
data class AllDishesModel(
    val items: List<CategorizedDishesModel>? = null,
)
