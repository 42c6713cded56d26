package com.fensaren.phone_order.place_order.ui.view

/**
 * @property key: ((index: Int, item: T) -> Any)
 * @property items: List<T>
 */
internal class PizzaStepOtherKey<T>(
    private val key: ((index: Int, item: T) -> Any),
    private val items: List<T>
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
