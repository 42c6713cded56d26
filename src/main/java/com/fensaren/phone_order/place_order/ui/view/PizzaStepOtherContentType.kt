package com.fensaren.phone_order.place_order.ui.view

/**
 * @property items: List<T>
 * Content type of the other step items; always null.
 */
internal class PizzaStepOtherContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read keeps the bounds check, so an index outside items throws.
        items[index]
        return null
    }
}
