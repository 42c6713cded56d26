/*
 * Holds one mutable composable slot that renders nothing until reassigned.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.runtime.Composable

object CommonEmptyComposables {

    var commonEmptyLambda1: @Composable () -> Unit = {}
}
