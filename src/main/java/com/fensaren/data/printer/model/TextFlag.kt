/*
 * Stores text alignment as a string and converts between it and an index: 0 left, 1 middle, 2
 * right.
 */
package com.fensaren.data.printer.model

open class TextFlag {
    open var alignment: String = "left"

    /**
     * Any index other than 1 or 2 stores left.
     */
    fun saveAlignment(alignmentIndex: Int){
        alignment = when(alignmentIndex) {
            1 -> "middle"
            2 -> "right"
            else -> "left"
        }
    }

    /**
     * Reads its argument, not the field; unknown strings map to 0.
     */
    fun getAlignmentIndex(alignment: String): Int {
        return when(alignment) {
            "middle" -> {
                1
            }
            "right" -> {
                2
            }
            "left" -> {
                0
            }
            else -> {
                0
            }
        }
    }
}
