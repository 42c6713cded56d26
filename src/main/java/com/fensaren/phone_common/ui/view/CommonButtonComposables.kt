/*
 * Holds two mutable composable slots that render nothing until reassigned.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.runtime.Composable

object CommonButtonComposables {

    var commonButtonLambda1: @Composable () -> Unit = {}

    var commonButtonLambda2: @Composable () -> Unit = {}
}
