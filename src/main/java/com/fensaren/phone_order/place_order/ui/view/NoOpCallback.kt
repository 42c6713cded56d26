/*
 * Function object whose invoke does nothing, usable wherever a callback is required.
 */
package com.fensaren.phone_order.place_order.ui.view

/**
 * 无操作占位
 */
object NoOpCallback:()-> Unit{
    override fun invoke() {
    }
}
