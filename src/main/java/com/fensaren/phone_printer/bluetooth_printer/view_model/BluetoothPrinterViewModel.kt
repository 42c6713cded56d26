/*
 * Hilt-injected ViewModel holding one Compose-observable integer, starting at zero; composables
 * that read it recompose when it is reassigned.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class BluetoothPrinterViewModel @Inject constructor() : ViewModel() {
    val state = mutableStateOf(0)
}
