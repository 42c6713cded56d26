/*
 * Rotation choices in quarter turns, from 0 to 270 degrees.
 */
package com.fensaren.hardware.common.enums

enum class Rotate {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270,
}
