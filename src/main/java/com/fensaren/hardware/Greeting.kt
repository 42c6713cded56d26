package com.fensaren.hardware

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * The greeting line of the hardware demo screen.
 */
@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}
