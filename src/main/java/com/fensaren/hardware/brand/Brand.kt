/*
 * Lists the printer brands the factory can build a backend for.
 */
package com.fensaren.hardware.brand

enum class Brand {
    IMIN,
    TIANYU,
    TIANYU_SMART,
    SUNMI,
}
