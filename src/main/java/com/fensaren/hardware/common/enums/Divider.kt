/*
 * Kinds of divider line: an empty line, a solid line or a dotted line.
 */
package com.fensaren.hardware.common.enums

enum class Divider {
    /**
     * 空行
     */
    EMPTY,

    /**
     * 实线
     */
    SOLID,

    /**
     * 虚线
     */
    DOTTED
}
