/*
 * Names the areas of a pizza a selection can cover, each tied to a lowercase string, and maps such
 * a string back to its constant.
 */
package com.fensaren.data.order.model

enum class PizzaPortion(val value: String) {
    WHOLE("whole"),
    LEFT("left"),
    RIGHT("right"),
    TOP_LEFT("top_left"),
    TOP_RIGHT("top_right"),
    BOTTOM_LEFT("bottom_left"),
    BOTTOM_RIGHT("bottom_right"),
    TOP_HALF("top_half"),
    BOTTOM_HALF("bottom_half"),
    TOP_LEFT_BOTTOM_RIGHT("top_left_bottom_right"),
    TOP_RIGHT_BOTTOM_LEFT("top_right_bottom_left"),
    TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT("top_left_top_right_bottom_left"),
    TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT("top_left_top_right_bottom_right"),
    TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT("top_left_bottom_left_bottom_right"),
    TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT("top_right_bottom_left_bottom_right");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "left" gives LEFT, while "Left", null or an
         * unknown string gives null.
         */
        fun fromValue(value: String?): PizzaPortion? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
