/*
 * Two kinds of extras: Options and Needs.
 */
package com.fensaren.phone_order.place_order.view_model

enum class ExtraType {
    Options,
    Needs
}
