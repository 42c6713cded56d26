/*
 * Horizontal alignment choices for text: left, right or centered.
 */
package com.fensaren.hardware.common.enums

enum class Align {
    /**
     * 居左
     */
    LEFT,

    /**
     * 居右
     */
    RIGHT,

    /**
     * 居中
     */
    CENTER
}
