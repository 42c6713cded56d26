/*
 * Predicate that matches an ExtraValue by equal id only, so every other field is ignored.
 */
package phone_order.combo

import com.fensaren.data.dish.model.ExtraValue

private class ExtraValueIdMatcher(private val extraValue: ExtraValue) : (ExtraValue) -> Boolean {
    override fun invoke(value: ExtraValue): Boolean = value.id == extraValue.id
}
